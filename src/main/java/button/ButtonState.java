/*
 * The states of ui.main.widget.ProgressButton: recording, paused, and the hold-to-clear states
 * stopping (outline filling while held) and stopped.
 */
package button;

public enum ButtonState {
    RECORDING,
    PAUSED,
    STOPPING,
    STOPPED
}
