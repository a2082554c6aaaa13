/*
 * A part of the old and new card lists still to be compared by UiStateObserver's diff: the old
 * items [oldStart, oldEnd) against the new items [newStart, newEnd).
 */
package app.recycler;

public final class DiffRange {
    public int oldStart;
    public int oldEnd;
    public int newStart;
    public int newEnd;

    public int oldSize() {
        return oldEnd - oldStart;
    }

    public int newSize() {
        return newEnd - newStart;
    }
}
