/*
 * Orders matching runs by their old position.
 */
package app.recycler;

import java.util.Comparator;

public final class DiffOpComparator implements Comparator<DiffOperation> {
    /**
     * Holds no state, so this one shared instance can serve every sort.
     */
    public static final DiffOpComparator INSTANCE = new DiffOpComparator();

    @Override
    public int compare(DiffOperation a, DiffOperation b) {
        // Only oldPos counts, so runs starting at old positions 3 and 3 compare equal whatever
        // their newPos.
        return Integer.compare(a.oldPos, b.oldPos);
    }
}
