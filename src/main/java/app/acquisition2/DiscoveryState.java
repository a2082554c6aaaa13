/*
 * Discovery phases, compared against the manager's phaseState to gate actions that apply only
 * while scanning.
 */
package app.acquisition2;

public enum DiscoveryState {
    SCANNING,
    CONNECTING,
    COLLECTING,
    IDLE
}
