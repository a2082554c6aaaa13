/*
 * A run of size items that match between the lists, starting at oldPos in the old list and newPos
 * in the new one.
 */
package app.recycler;

public final class DiffOperation {
    public final int oldPos;
    public final int newPos;
    public final int size;

    public DiffOperation(int oldPos, int newPos, int size) {
        this.oldPos = oldPos;
        this.newPos = newPos;
        this.size = size;
    }
}
