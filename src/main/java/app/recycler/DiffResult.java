/*
 * The outcome of UiStateObserver's card diff. It closes the list of matching runs with an empty
 * run at the start (when none begins at 0, 0) and one at both ends, and gives each item a status
 * word: the partner's position shifted left by 4, and 1 if its content is unchanged or 2 if it
 * changed. Moves are not searched for, so an item without a partner is removed or inserted.
 */
package app.recycler;

import app.sensor.callbacks.DeviceCallback;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;

public final class DiffResult {
    public final int oldListSize;
    public final int newListSize;
    public final int[] oldItemStatuses;
    public final int[] newItemStatuses;

    public DiffResult(DeviceCallback callback, List diagonals, int[] forward, int[] backward) {
        oldListSize = ((List) callback.oldList).size();
        newListSize = ((List) callback.newList).size();
        oldItemStatuses = new int[oldListSize];
        newItemStatuses = new int[newListSize];
        DiffOperation first = diagonals.isEmpty() ? null : (DiffOperation) diagonals.get(0);
        if (first == null || first.oldPos != 0 || first.newPos != 0) {
            diagonals.add(0, new DiffOperation(0, 0, 0));
        }
        diagonals.add(new DiffOperation(oldListSize, newListSize, 0));
        for (Object item : diagonals) {
            DiffOperation run = (DiffOperation) item;
            for (int i = 0; i < run.size; i++) {
                int oldPos = run.oldPos + i;
                int newPos = run.newPos + i;
                int flag = callback.areContentsTheSame(oldPos, newPos) ? 1 : 2;
                oldItemStatuses[oldPos] = (newPos << 4) | flag;
                newItemStatuses[newPos] = (oldPos << 4) | flag;
            }
        }
    }

    /**
     * Takes out the pending side whose own position is ownerPosition, if any, and shifts the ones
     * queued after it by the change it makes.
     */
    public static DiffPending findMatchingPending(ArrayDeque<DiffPending> pending, int ownerPosition, boolean removal) {
        DiffPending match = null;
        Iterator<DiffPending> iterator = pending.iterator();
        while (iterator.hasNext()) {
            DiffPending next = iterator.next();
            if (next.ownerPosition == ownerPosition && next.removal == removal) {
                match = next;
                iterator.remove();
                break;
            }
        }
        while (iterator.hasNext()) {
            DiffPending next = iterator.next();
            next.position += removal ? -1 : 1;
        }
        return match;
    }
}
