/*
 * What ActionHelper.stop stops: the object a Stoppable ActionHelper delegates to.
 */
package app.history;

public interface HistoryFragment {
    void stop();
}
