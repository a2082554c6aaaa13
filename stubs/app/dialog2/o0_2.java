/*
 * Stand-in for the font-request callback that ActionHelper.dispatchEvent, StatusRunnable and
 * ResultRunnable hand results to (the library's callback type is not public). Nothing in the app
 * makes a font request.
 */
package app.dialog2;

public class o0_2 {
    public void onRetrieved(Object value) {
    }

    public void onFailed(int status) {
    }
}
