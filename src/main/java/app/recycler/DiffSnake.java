/*
 * The middle path found in one DiffRange: from (startX, startY) to (endX, endY) in old/new
 * positions, an edit step plus a run of matching items; reverse marks one found from the end.
 */
package app.recycler;

public final class DiffSnake {
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public boolean reverse;

    /** The length of the matching run: the smaller of the x and y extents. */
    public int diagonalSize() {
        return Math.min(endX - startX, endY - startY);
    }
}
