/*
 * Reacts to several live values of the realtime screen with one observer class, where `kind` picks
 * which value is handled and how `p0` is cast: an auto-mode flag, a newest-data timestamp, a map
 * of per-sensor card states, an action result that blocks the screen, and a recording state. Each
 * branch writes straight into `fragment`'s binding and fields. The card-state branch sorts the
 * map's values and runs a Myers-style diff between the adapter's current items and the new list.
 * It then swaps the adapter's list and replays the diff as remove, insert, move and change
 * notifications, working from the ends of both lists toward the start.
 */
package ui.history;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.lifecycle.Observer;

import app.sensor.callbacks.DeviceCallback;

import androidx.recyclerview.widget.BatchingListUpdateCallback;
import app.recycler.DiffOpComparator;
import app.recycler.DiffOperation;
import app.recycler.DiffPending;
import app.recycler.DiffRange;
import app.recycler.DiffResult;
import app.recycler.DiffSnake;

import app.sensor.callbacks.ActionResult;
import app.sensor.callbacks.RecordingState;
import app.sensor.callbacks.SensorCardAdapter;

import com.fennodex.sensordata.databinding.FragmentRealtimeBinding;

import androidx.recyclerview.widget.AdapterListUpdateCallback;

import sorting.ComparatorHelper;

import button.ButtonState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class UiStateObserver implements Observer {
    /**
     * Set once at construction; values 0 to 3 have their own branches and any other value takes
     * the card-list branch.
     */
    public final int kind;
    public final RealtimeFragment fragment;
    public UiStateObserver(final RealtimeFragment fragment, final int kind) {
        this.kind=kind;
        this.fragment=fragment;
        
    }
    @Override
    public final void onChanged(final Object p0) {
        switch(this.kind){
            case 3: {
                // A null value counts as false, which means auto mode off and the manual button
                // enabled.
                final Boolean enabled = (Boolean)p0;
                final boolean equals = Boolean.TRUE.equals(enabled);
                // syncingAutoMode is held true while setChecked runs, so code reading it can tell
                // this programmatic change from a user tap; if it is already true, another sync is
                // in progress and this whole update is dropped.
                if (!fragment.syncingAutoMode) {
                    fragment.syncingAutoMode = true;
                    fragment.binding.cbAutoMode.setChecked(equals);
                    final FragmentRealtimeBinding binding = fragment.binding;
                    if (binding != null) {
                        // With auto mode on, manual acquisition is disabled and drawn at half
                        // opacity; with it off, full opacity is restored.
                        binding.btnManualAcquire.setEnabled(!equals);
                        fragment.binding.btnManualAcquire.setAlpha(equals ? 0.5f : 1.0f);
                    }
                    fragment.syncingAutoMode = false;
                }
                return;
            }
            case 1: {
                final Long timestamp = (Long)p0;
                // Only a strictly newer timestamp pulses: with lastTimestamp 1000, a value of
                // 1000, 999 or null is ignored and lastTimestamp stays 1000.
                if (timestamp != null && timestamp > fragment.lastTimestamp) {
                    fragment.lastTimestamp = timestamp;
                    // Cancelling the running pulse first keeps two animations from fighting over
                    // the same alpha when updates arrive less than 300 ms apart.
                    if (fragment.pulseAnimator != null) {
                        fragment.pulseAnimator.cancel();
                    }
                    // Fades the auto-mode checkbox to quarter opacity and back, ending at 1.0 so
                    // the view is left fully visible.
                    fragment.pulseAnimator = ObjectAnimator.ofFloat(fragment.binding.cbAutoMode, View.ALPHA, new float[] { 1.0f, 0.25f, 1.0f });
                    fragment.pulseAnimator.setDuration(300L);
                    fragment.pulseAnimator.start();
                }
                return;
            }
            default: {
                final Map uiStates = (Map)p0;
                // null and an empty map are treated alike.
                final boolean isEmpty = uiStates == null || uiStates.isEmpty();
                // 0 and 8 are View.VISIBLE and View.GONE; each side toggles only from the opposite
                // visibility, so repeated empty updates do nothing, and an empty map never reaches
                // the diff, leaving the adapter's old items in place while the list is hidden.
                if (isEmpty && fragment.binding.sensorCardList.getVisibility() == 0) {
                    fragment.binding.emptyState.setVisibility(0);
                    fragment.binding.sensorCardList.setVisibility(8);
                }
                else {
                    if (!isEmpty && fragment.binding.sensorCardList.getVisibility() == 8) {
                        fragment.binding.emptyState.setVisibility(8);
                        fragment.binding.sensorCardList.setVisibility(0);
                    }
                    if (!isEmpty) {
                        final ArrayList arrayList = new ArrayList(uiStates.values());
                        // Values are sorted before diffing so the same set of states always yields
                        // the same card order, whatever the map's iteration order.
                        arrayList.sort(new ComparatorHelper(3));
                        final SensorCardAdapter adapter2 = fragment.adapter;
                        // The list the adapter currently shows; it is replaced by newItems only
                        // after the diff has been computed.
                        final ArrayList oldItems = adapter2.items;
                        final ArrayList newItems = new ArrayList(arrayList);
                        // The callback's areItemsTheSame(x, y) compares old index x with new index
                        // y and is the only equality test the search below uses.
                        final DeviceCallback callback = new DeviceCallback(adapter2, oldItems, newItems);
                        final int oldSize = ((List) callback.oldList).size();
                        final int newSize = ((List) callback.newList).size();
                        // Myers diff: split ranges around middle snakes and collect the matching diagonals
                        final ArrayList diagonals = new ArrayList();
                        // Ranges still to be split, taken last-in first-out; each holds a
                        // half-open old range [oldStart, oldEnd) and new range [newStart, newEnd).
                        final ArrayList stack = new ArrayList();
                        final DiffRange initialRange = new DiffRange();
                        initialRange.oldStart = 0;
                        initialRange.oldEnd = oldSize;
                        initialRange.newStart = 0;
                        initialRange.newEnd = newSize;
                        stack.add(initialRange);
                        // One slot per diagonal k from -D to D plus room for k±1, D being half the
                        // combined size rounded up; sizes 3 and 4 give 8/2*2+1 = 9 slots with mid
                        // 4. Both arrays are reused by every range, and each search reseeds slot
                        // 1+mid before reading.
                        final int arraySize = (oldSize + newSize + 1) / 2 * 2 + 1;
                        final int[] forward = new int[arraySize];
                        final int mid = arraySize / 2;
                        final int[] backward = new int[arraySize];
                        // Ranges that produced no snake are kept here and reused for later left
                        // halves instead of allocating new objects.
                        final ArrayList rangePool = new ArrayList();
                        while (!stack.isEmpty()) {
                            final DiffRange range = (DiffRange) stack.remove(stack.size() - 1);
                            DiffSnake snake;
                            search: {
                                // A range empty on either side has no common items, so it yields
                                // no snake and is dropped.
                                if (range.oldSize() >= 1 && range.newSize() >= 1) {
                                    final int oldRangeSize = range.oldSize();
                                    // The middle snake must turn up within half the combined size
                                    // of the range; sizes 3 and 4 allow at most 4 steps.
                                    final int maxSteps = (range.newSize() + oldRangeSize + 1) / 2;
                                    // Seeding slot k=1 makes step 0 on diagonal 0 start from x =
                                    // oldStart through the down-step branch, and likewise from
                                    // oldEnd in the backward pass.
                                    forward[1 + mid] = range.oldStart;
                                    backward[1 + mid] = range.oldEnd;
                                    for (int step = 0; step < maxSteps; step++) {
                                        // forward pass from the start of the range
                                        final boolean checkForward = Math.abs(range.oldSize() - range.newSize()) % 2 == 1;
                                        final int forwardDelta = range.oldSize() - range.newSize();
                                        int k = -step;
                                        while (true) {
                                            if (k > step) {
                                                snake = null;
                                                break;
                                            }
                                            int startX;
                                            int x;
                                            // Takes the further-reaching neighbour: from diagonal
                                            // k-1 the path steps right (an old item skipped, x+1),
                                            // and from k+1 it steps down (a new item skipped, same
                                            // x); at the edges -step and step only one neighbour
                                            // exists.
                                            if (k != -step && (k == step || forward[k + 1 + mid] <= forward[k - 1 + mid])) {
                                                startX = forward[k - 1 + mid];
                                                x = startX + 1;
                                            } else {
                                                startX = forward[k + 1 + mid];
                                                x = startX;
                                            }
                                            // Diagonal k is the offset (x - oldStart) - (y -
                                            // newStart); with oldStart = newStart = 0, k = 1 and x
                                            // = 2, this gives y = 1.
                                            int y = x - range.oldStart + range.newStart - k;
                                            // After a down step the snake really began one row up,
                                            // so startY is y-1; after a right step, or on step 0,
                                            // it starts at y.
                                            final int startY = step != 0 && x == startX ? y - 1 : y;
                                            // Follows the run of matching items as far as it goes
                                            // along this diagonal.
                                            for (; x < range.oldEnd && y < range.newEnd && callback.areItemsTheSame(x, y); x++, y++) {}
                                            forward[k + mid] = x;
                                            if (checkForward) {
                                                // The backward pass has only finished step-1 rounds,
                                                // so only backward diagonals within ±(step-1) hold
                                                // valid values; a backward x at or before this
                                                // forward x means the paths overlap and this is the
                                                // middle snake.
                                                final int backwardK = forwardDelta - k;
                                                if (backwardK >= -step + 1 && backwardK <= step - 1 && backward[backwardK + mid] <= x) {
                                                    snake = new DiffSnake();
                                                    snake.startX = startX;
                                                    snake.startY = startY;
                                                    snake.endX = x;
                                                    snake.endY = y;
                                                    snake.reverse = false;
                                                    break;
                                                }
                                            }
                                            k += 2;
                                        }
                                        if (snake != null) {
                                            break search;
                                        }
                                        // backward pass from the end of the range
                                        final boolean checkBackward = (range.oldSize() - range.newSize()) % 2 == 0;
                                        final int backwardDelta = range.oldSize() - range.newSize();
                                        int kb = -step;
                                        while (true) {
                                            if (kb > step) {
                                                snake = null;
                                                break;
                                            }
                                            int endX;
                                            int xb;
                                            // Mirrors the forward choice, moving toward the range
                                            // start: coming from kb-1 steps left by one old item,
                                            // coming from kb+1 keeps x and steps up.
                                            if (kb != -step && (kb == step || backward[kb + 1 + mid] >= backward[kb - 1 + mid])) {
                                                endX = backward[kb - 1 + mid];
                                                xb = endX - 1;
                                            } else {
                                                endX = backward[kb + 1 + mid];
                                                xb = endX;
                                            }
                                            // Backward diagonals are measured from the range end:
                                            // kb = (oldEnd - xb) - (newEnd - yb).
                                            int yb = range.newEnd - (range.oldEnd - xb - kb);
                                            final int endY = step != 0 && xb == endX ? yb + 1 : yb;
                                            // Walks back over matching items, comparing the pair
                                            // just before (xb, yb).
                                            for (; xb > range.oldStart && yb > range.newStart && callback.areItemsTheSame(xb - 1, yb - 1); xb--, yb--) {}
                                            backward[kb + mid] = xb;
                                            if (checkBackward) {
                                                final int forwardK = backwardDelta - kb;
                                                // Both passes have now done step rounds, so the
                                                // forward diagonal may range over the full ±step.
                                                if (forwardK >= -step && forwardK <= step && forward[forwardK + mid] >= xb) {
                                                    snake = new DiffSnake();
                                                    snake.startX = xb;
                                                    snake.startY = yb;
                                                    snake.endX = endX;
                                                    snake.endY = endY;
                                                    // In a reverse snake the matching run comes first,
                                                    // starting at (startX, startY), and the edit step
                                                    // sits at its end.
                                                    snake.reverse = true;
                                                    break;
                                                }
                                            }
                                            kb += 2;
                                        }
                                        if (snake != null) {
                                            break search;
                                        }
                                    }
                                }
                                // Reached when no step found an overlap or the range was empty on
                                // one side.
                                snake = null;
                            }
                            if (snake != null) {
                                // A snake made only of an edit step adds no diagonal but still
                                // splits the range.
                                if (snake.diagonalSize() > 0) {
                                    final int startY = snake.startY;
                                    final int yDiff = snake.endY - startY;
                                    final int startX = snake.startX;
                                    final int xDiff = snake.endX - startX;
                                    // Turns the snake into a run of matching items: when its x and
                                    // y extents differ, a forward snake begins with one edit step,
                                    // so the run starts one past it (startY+1 after a down step,
                                    // startX+1 after a right step); a forward snake (2,1)->(4,4)
                                    // has xDiff 2 and yDiff 3, so its run starts at (2,2).
                                    diagonals.add(yDiff != xDiff
                                            ? snake.reverse ? new DiffOperation(startX, startY, snake.diagonalSize())
                                            : yDiff > xDiff ? new DiffOperation(startX, startY + 1, snake.diagonalSize()) : new DiffOperation(startX + 1, startY, snake.diagonalSize())
                                            : new DiffOperation(startX, startY, xDiff));
                                }
                                // The part before the snake becomes a new range, and the same
                                // DiffRange object is reused for the part after it; both halves
                                // are pushed, so the right half is popped first.
                                DiffRange left;
                                if (rangePool.isEmpty()) {
                                    left = new DiffRange();
                                } else {
                                    left = (DiffRange) rangePool.remove(rangePool.size() - 1);
                                }
                                left.oldStart = range.oldStart;
                                left.newStart = range.newStart;
                                left.oldEnd = snake.startX;
                                left.newEnd = snake.startY;
                                stack.add(left);
                                range.oldEnd = range.oldEnd;
                                range.newEnd = range.newEnd;
                                range.oldStart = snake.endX;
                                range.newStart = snake.endY;
                                stack.add(range);
                            } else {
                                // Exhausted ranges go to the pool rather than being discarded.
                                rangePool.add(range);
                            }
                        }
                        // The replay loop below walks diagonals from last to first, so the order
                        // of the emitted updates depends on this sort.
                        Collections.sort(diagonals, DiffOpComparator.INSTANCE);
                        // The result holds per-item status words in oldItemStatuses and
                        // newItemStatuses, which the loop below tests bit by bit.
                        final DiffResult result = new DiffResult(callback, diagonals, forward, backward);
                        // Swapped before any notification is sent, so the adapter already holds
                        // the new list when the events reach it.
                        adapter2.items = newItems;
                        final AdapterListUpdateCallback dispatchUpdatesTo = new AdapterListUpdateCallback(adapter2);
                        // Events go through the batching wrapper, which may hold the latest one
                        // back; dispatchLastEvent at the end flushes it.
                        final BatchingListUpdateCallback batchingListUpdate = new BatchingListUpdateCallback(dispatchUpdatesTo);
                        // Moves are paired through this queue: whichever side of a move is met
                        // first is parked here until the other side turns up.
                        final ArrayDeque<DiffPending> matchingPending = new ArrayDeque<DiffPending>();
                        int n = diagonals.size() - 1;
                        // oldPosMax starts as the old size and tracks the current size of the list
                        // being updated as removals and insertions are reported; i walks old
                        // positions and newPosMax new positions, both downward from the ends.
                        int oldPosMax = result.oldListSize;
                        int newPosMax = result.newListSize;
                        int i = oldPosMax;
                        while (n >= 0) {
                            final DiffOperation diffOperation = (DiffOperation) diagonals.get(n);
                            final int oldPos = diffOperation.oldPos;
                            final int size = diffOperation.size;
                            final int n2 = oldPos + size;
                            final int newPos = diffOperation.newPos;
                            final int n3 = newPos + size;
                            // Old items between this diagonal's end and the cursor have no match
                            // in place; status bits 0xC mark a moved item, and anything else is a
                            // plain removal.
                            while (i > n2) {
                                --i;
                                final int n4 = result.oldItemStatuses[i];
                                if ((n4 & 0xC) != 0x0) {
                                    // The upper bits (status >> 4) hold the partner's position in
                                    // the other list; a pending insertion found for it means the
                                    // new slot was already reached.
                                    final DiffPending matchingPending2 = DiffResult.findMatchingPending(matchingPending, n4 >> 4, false);
                                    if (matchingPending2 != null) {
                                        // Pending positions are stored as distances from the end,
                                        // because the only edits still to come sit at lower
                                        // indices; with oldPosMax 10 and a stored 3, the target
                                        // index is 10-3-1 = 6.
                                        final int n5 = oldPosMax - matchingPending2.position - 1;
                                        batchingListUpdate.onMoved(i, n5);
                                        // Bit 0x4 marks a moved item whose content also changed,
                                        // so a change with payload TRUE follows at its new place.
                                        if ((n4 & 0x4) != 0x0) {
                                            batchingListUpdate.onChanged(n5, 1, Boolean.TRUE);
                                        }
                                    }
                                    else {
                                        // No partner yet, so the removal side is parked with its
                                        // distance from the end.
                                        matchingPending.add(new DiffPending(i, oldPosMax - i - 1, true));
                                    }
                                }
                                else {
                                    // A removal at i leaves earlier indices untouched, which is
                                    // why working from the end keeps i valid.
                                    batchingListUpdate.onRemoved(i, 1);
                                    --oldPosMax;
                                }
                            }
                            // New items after this diagonal are either moves (the same bit test)
                            // or insertions at the old cursor i, which is where they land in the
                            // list being updated.
                            while (newPosMax > n3) {
                                --newPosMax;
                                final int n6 = result.newItemStatuses[newPosMax];
                                if ((n6 & 0xC) != 0x0) {
                                    final DiffPending matchingPending3 = DiffResult.findMatchingPending(matchingPending, n6 >> 4, true);
                                    if (matchingPending3 == null) {
                                        // Parks the insertion side; oldPosMax - i is its distance
                                        // from the end.
                                        matchingPending.add(new DiffPending(newPosMax, oldPosMax - i, false));
                                    }
                                    else {
                                        // The removal side was parked earlier; its stored distance
                                        // from the end is turned back into a current index, and
                                        // the item moves to i.
                                        batchingListUpdate.onMoved(oldPosMax - matchingPending3.position - 1, i);
                                        if ((n6 & 0x4) != 0x0) {
                                            batchingListUpdate.onChanged(i, 1, Boolean.TRUE);
                                        }
                                    }
                                }
                                else {
                                    batchingListUpdate.onInserted(i, 1);
                                    // Each insertion grows the current list by one.
                                    ++oldPosMax;
                                }
                            }
                            // Items on the diagonal match; only those whose low four status bits
                            // equal 2 changed in place and get a change event.
                            i = diffOperation.oldPos;
                            int k = i;
                            for (int j = 0; j < size; ++j) {
                                if ((result.oldItemStatuses[k] & 0xF) == 0x2) {
                                    batchingListUpdate.onChanged(k, 1, Boolean.TRUE);
                                }
                                ++k;
                            }
                            --n;
                            // The gap before the next, earlier diagonal ends where this one began,
                            // in both lists.
                            newPosMax = newPos;
                        }
                        // Sends the event the batching wrapper may still be holding.
                        batchingListUpdate.dispatchLastEvent();
                    }
                }
                return;
            }
            case 0: {
                final ActionResult actionResult = (ActionResult)p0;
                final FragmentRealtimeBinding binding = fragment.binding;
                if (binding != null) {
                    // A null result counts as unsuccessful; success shows the blocking overlay and
                    // disables the screen's controls, while anything else hides it and re-enables
                    // them.
                    final boolean b = actionResult != null && actionResult.success;
                    binding.blockingOverlay.overlay.setVisibility(b ? 0 : 8);
                    // The overlay text changes only when a message is given; otherwise the
                    // previous text stays.
                    if (b && actionResult.message != null) {
                        fragment.binding.blockingOverlay.overlayText.setText(actionResult.message);
                    }
                    final boolean b2 = !b;
                    fragment.binding.sensorCardList.setEnabled(b2);
                    fragment.binding.homeActionButtons.setEnabled(b2);
                    fragment.binding.btnMeasurementControl.setEnabled(b2);
                    fragment.binding.cbAutoMode.setEnabled(b2);
                    // On unblocking, the auto-mode checkbox is resynced from viewModel.autoTrigger
                    // under the syncingAutoMode flag, and the manual button's enabled state and
                    // opacity follow it as in the auto-mode branch.
                    if (b2) {
                        final Boolean value = (Boolean)fragment.viewModel.autoTrigger.getValue();
                        fragment.syncingAutoMode = true;
                        fragment.binding.cbAutoMode.setChecked(Boolean.TRUE.equals(value));
                        fragment.syncingAutoMode = false;
                        final boolean equals = Boolean.TRUE.equals(value);
                        final FragmentRealtimeBinding binding2 = fragment.binding;
                        if (binding2 != null) {
                            binding2.btnManualAcquire.setEnabled(!equals);
                            fragment.binding.btnManualAcquire.setAlpha(equals ? 0.5f : 1.0f);
                        }
                    }
                }
                return;
            }
            case 2: {
                final RecordingState recordingState = (RecordingState)p0;
                // Only RECORDING and PAUSED change the button; any other state, null included,
                // leaves it as it was.
                if (recordingState == RecordingState.RECORDING) {
                    fragment.binding.btnMeasurementControl.setState(ButtonState.RECORDING);
                }
                else if (recordingState == RecordingState.PAUSED) {
                    fragment.binding.btnMeasurementControl.setState(ButtonState.PAUSED);
                }
                return;
            }
        }
    }
}
