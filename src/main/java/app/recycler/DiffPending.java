/*
 * One side of a move seen before its partner while updates are replayed: ownerPosition in its own
 * list, position counted from the end of the list being updated, and whether it is the removal
 * side.
 */
package app.recycler;

public final class DiffPending {
    public final int ownerPosition;
    public int position;
    public final boolean removal;

    public DiffPending(int ownerPosition, int position, boolean removal) {
        this.ownerPosition = ownerPosition;
        this.position = position;
        this.removal = removal;
    }
}
