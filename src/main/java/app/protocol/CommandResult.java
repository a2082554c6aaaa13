/*
 * Outcome of one command exchange: whether the reply counts as success, the raw reply, the error
 * text when it failed, and the milliseconds the exchange took.
 */
package app.protocol;

public final class CommandResult {
    public final boolean success;
    public final String response;
    public final String error;
    public final long elapsedMs;

    public CommandResult(boolean success, String response, String error, long elapsedMs) {
        this.success = success;
        this.response = response;
        this.error = error;
        this.elapsedMs = elapsedMs;
    }
}
