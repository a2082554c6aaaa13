/*
 * IllegalStateException that also carries the expected and actual mode numbers, so a catcher can
 * report both.
 */
package app.acquisition2;

public final class ModeStateException extends IllegalStateException {
    public final int expectedMode;
    public final int actualMode;

    public ModeStateException(int expectedMode, int actualMode, String message) {
        super(message);
        this.expectedMode = expectedMode;
        this.actualMode = actualMode;
    }
}
