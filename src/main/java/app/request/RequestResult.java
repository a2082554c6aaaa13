/*
 * The outcome ActionHelper.dispatchEvent hands on: a status (0 for success) and the value.
 */
package app.request;

public final class RequestResult {
    public final int status;
    public final Object value;

    public RequestResult(int status, Object value) {
        this.status = status;
        this.value = value;
    }
}
