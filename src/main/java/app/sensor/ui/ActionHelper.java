/*
 * Packs many small, unrelated helpers into one class. The constructor that is used sets kind and
 * fills the two untyped slots, first and second, and each method casts those slots to the types it
 * expects. A method therefore works only on an instance built by the matching constructor; on any
 * other it throws ClassCastException or NullPointerException. The roles are a linked queue (offer,
 * poll, isEmpty and clear on kind 20), fragment lifecycle fan-out (kind 8), emoji-aware EditText
 * support (kind 1), card padding (kind 3), export callbacks, and a bounded operation log reached
 * through getInstance.
 */
package app.sensor.ui;

import app.backpress.StatusRunnable;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.main.MainViewModel;

import app.recycler.PaddingState;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import app.sensor.callbacks.ExportPayload;
import app.sensor.callbacks.ExportResultRunnable;
import app.sensor.callbacks.StatusMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import app.viewcompat.WindowInsetsData;
import app.viewcompat.AwaitTask;

import app.history.HistoryFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import app.schedule.SchedulerHolder;

import app.build.Stoppable;
import app.export.ExportListener;
import app.queue.ItemQueue;
import app.linkedqueue.QueueNode;
import app.request.RequestResult;
import app.request.ResultRunnable;
import app.padding.PaddingInsetsListener;
import app.graphics.InsetsValue;
import app.emoji.EmojiEditTextSupport;
import app.textinput.EmojiKeyHelper;
import app.res.Styleables;
import app.enums.LevelOrdinals;
import app.range.RangePoint;

public final class ActionHelper implements Stoppable, ExportListener, AwaitTask, ItemQueue {

    /**
     * Shared instance created lazily by getInstance; it is built with kind 0, so it holds the
     * operation log list.
     */
    public static ActionHelper instance;

    /**
     * Selects the branch taken in onExportResult, onExportProgress and toString; it is set once by
     * a constructor and never changed.
     */
    public final int kind;

    /**
     * Both slots change meaning with the constructor, e.g. queue tail and head for kind 20, or the
     * EditText and its emoji support for kind 1.
     */
    public Object first;
    public Object second;

    /**
     * Generic constructor for any kind; its argument order (second, first, type) differs from the
     * next constructor's (first, type, second).
     */
    public ActionHelper(Object second, Object first, int type) {
        kind = type;
        this.second = second;
        this.first = first;
    }

    public ActionHelper(Object first, int type, Object second) {
        kind = type;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 7 holds either an Animation in first or an Animator in second, and the other slot stays
     * null.
     */
    public ActionHelper(Animation animation) {
        kind = 7;
        this.first = animation;
        this.second = null;
    }

    public ActionHelper(Animator animator) {
        kind = 7;
        this.first = null;
        this.second = animator;
    }

    /**
     * Kind 4 gradient stops: first holds the colors and second the matching positions, so two
     * colors sit at 0 and 1.
     */
    public ActionHelper(int startColor, int endColor) {
        kind = 4;
        this.first = new int[]{startColor, endColor};
        this.second = new float[]{0f, 1f};
    }

    /**
     * Three colors sit at 0, 0.5 and 1, so the middle color lands halfway.
     */
    public ActionHelper(int startColor, int middleColor, int endColor) {
        kind = 4;
        this.first = new int[]{startColor, middleColor, endColor};
        this.second = new float[]{0f, 0.5f, 1f};
    }

    /**
     * Copies the list stops into primitive arrays sized by colors; positions must have at least
     * that many entries, and a null element fails on unboxing with NullPointerException.
     */
    public ActionHelper(ArrayList<Integer> colors, ArrayList<Float> positions) {
        kind = 4;
        int size = colors.size();
        this.first = new int[size];
        this.second = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.first)[i] = colors.get(i); // 自动拆箱
            ((float[]) this.second)[i] = positions.get(i); // 自动拆箱
        }
    }

    public ActionHelper(CardView cardView) {
        kind = 3;
        this.second = cardView;
    }

    /**
     * Kind 15 gets two empty Rects, kind 18 leaves both slots null, and kind 20 builds an empty
     * queue; every other kind gets an empty log list plus a millisecond timestamp format.
     */
    public ActionHelper(int type) {
        kind = type;
        if (type != 15) {
            if (type != 18) {
                if (type != 20) {
                    this.first = new ArrayList<>();
                    this.second = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                } else {
                    this.first = new AtomicReference<>();
                    this.second = new AtomicReference<>();
                    // One sentinel node is shared by the head (second) and the tail (first), so
                    // head equal to tail means empty and poll never reads a null head.
                    QueueNode node = new QueueNode();
                    ((AtomicReference<QueueNode>) this.second).lazySet(node);
                    AtomicReference<QueueNode> atomicReference = (AtomicReference<QueueNode>) this.first;
                    atomicReference.getAndSet(node);
                }
            }
        } else {
            this.first = new Rect();
            this.second = new Rect();
        }
    }

    public ActionHelper(TextView textView) {
        this.kind = 2;
        if (textView == null) {
            // Throwing null raises NullPointerException, so a null view fails here rather than at
            // first use.
            throw null;
        }
        this.first = textView;
    }

    public ActionHelper(FragmentManager fragmentManager) {
        kind = 8;
        this.first = new CopyOnWriteArrayList<>();
        this.second = fragmentManager;
    }

    public ActionHelper(EditText editText) {
        this.kind = 1;
        this.first = editText;
        this.second = new EmojiEditTextSupport(editText);
    }

    public ActionHelper(Context context) {
        this.kind = 12;
        // The application context is kept instead of the given one, so this object does not keep
        // an Activity alive; the single-thread executor runs tasks one at a time, in submission
        // order.
        this.first = context.getApplicationContext();
        this.second = Executors.newSingleThreadExecutor();
    }

    public ActionHelper(RangePoint d1, RangePoint d2) {
        kind = 16;
        // The getClass calls reject null arguments with NullPointerException.
        d1.getClass();
        d2.getClass();
        if (!(0.0f <= 0.0f)) {
            throw new IllegalArgumentException();
        }
        this.first = d1;
        this.second = d2;
    }

    /**
     * Being synchronized means concurrent first calls create only one instance.
     */
    public static synchronized ActionHelper getInstance() {
        if (instance == null) {
            instance = new ActionHelper(0);
        }
        return instance;
    }

    /**
     * Kind 13 passes the payload in first and the file path to a scheduled ExportResultRunnable.
     * Every other kind treats second as MainViewModel and emits a 100% progress event with the
     * completion text.
     */
    public void onExportResult(String filePath) {
        switch (kind) {
            case 13: {
                Log.d("MainViewModel", ">>> [导出并退出] 导出成功: " + filePath);
                SchedulerHolder.getScheduler().scheduleDirect(new ExportResultRunnable(this, (ExportPayload) first, filePath, 1));
                break;
            }
            default: {
                ((MainViewModel) second).getClass();
                ((MainViewModel) second).toastEvents.postValue(new StatusMessage(100, MainViewModel.getStringRes(R.string.toast_export_completed)));
            }
        }
    }

    /**
     * Kind 13 (export-and-exit) shows the failure through ExportResultRunnable kind 0, which then
     * exits as a success would; other kinds leave the failure to the export's ExportResult.
     */
    @Override
    public void onExportError(String errorMessage) {
        if (kind == 13) {
            Log.d("MainViewModel", ">>> [导出并退出] 导出失败: " + errorMessage);
            SchedulerHolder.getScheduler().scheduleDirect(new ExportResultRunnable(this, (ExportPayload) first, errorMessage, 0));
        }
    }

    /**
     * Status 0 posts a ResultRunnable carrying the value, and any other status posts a
     * StatusRunnable carrying that status; both run later on the Handler's thread, never inside
     * this call.
     */
    public void dispatchEvent(RequestResult event) {
        if (event.status == 0) {
            ((Handler) second).post(new ResultRunnable(this, (FontRequestCallback) first, event.value, 0));
        } else {
            ((Handler) second).post(new StatusRunnable(event.status, 3, this, (FontRequestCallback) first));
        }
    }

    /**
     * Passes each side plus the card's matching content padding to setPadding; e.g. left 8 with a
     * content padding of 4 gives 12. CardView ignores setPadding, so the card keeps its padding.
     */
    public void setCardPadding(int left, int top, int right, int bottom) {
        CardView card = (CardView) second;
        card.setPadding(left + card.getContentPaddingLeft(), top + card.getContentPaddingTop(), right + card.getContentPaddingRight(), bottom + card.getContentPaddingBottom());
    }

    /**
     * Delegates to the HistoryFragment held in first.
     */
    @Override
    public void stop() {
        ((HistoryFragment) first).stop();
    }

    private static Fragment parentOf(FragmentManager manager) {
        Fragment primary = manager.getPrimaryNavigationFragment();
        return primary == null ? null : primary.getParentFragment();
    }

    /**
     * The event goes upward first: when the manager in second has a parent fragment v, the
     * parent's manager l receives it with recursive true, and only then are the entries registered
     * in first visited. Iteration runs over a snapshot of the copy-on-write list, so entries added
     * or removed during dispatch are not seen.
     */
    public void dispatchCreate(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchCreate(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same parent-first order as dispatchCreate, for activity creation.
     */
    public void dispatchActivityCreated(boolean recursive) {
        FragmentManager manager = (FragmentManager) second;
        Context context = manager.getHost().onGetLayoutInflater().getContext();
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchActivityCreated(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Polls repeatedly and stops as soon as a poll returns null or the queue reads empty after a
     * poll; the single-consumer rule of poll applies.
     */
    @Override
    public void clear() {
        while (poll() != null && !isEmpty()) {
        }
    }

    /**
     * Same parent-first order as dispatchCreate, for start.
     */
    public void dispatchStart(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchStart(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same parent-first order as dispatchCreate, for resume.
     */
    public void dispatchResume(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchResume(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same parent-first order as dispatchCreate, for pause.
     */
    public void dispatchPause(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchPause(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Single consumer only: the head advances with lazySet, not compare-and-set, so two threads
     * polling at once could take the same item. Each node's own reference holds its successor, and
     * the head node is always an emptied sentinel.
     */
    @Override
    public Object poll() {
        AtomicReference<QueueNode> head = (AtomicReference<QueueNode>) second;
        QueueNode first = head.get();
        QueueNode next = (QueueNode) first.get();
        // 下一个节点不为空时直接取值返回
        if (next != null) {
            Object item = next.value;
            // Clearing the value lets the item be collected once next becomes the new sentinel.
            next.value = null;
            AtomicReference<QueueNode> second = (AtomicReference<QueueNode>) this.second;
            second.lazySet(next);
            return item;
        } else if (first != ((AtomicReference<QueueNode>) this.first).get()) {
            // 队列不空但下一个节点尚未链接
            do {
                // The tail has moved past the head, so an offer has swapped the tail but not yet
                // linked the old tail to its node; the spin ends once that link is written.
                next = (QueueNode) first.get();
                // 生产者可能尚未完成链接，自旋等待
            } while (next == null);
            Object item = next.value;
            next.value = null;
            AtomicReference<QueueNode> second = (AtomicReference<QueueNode>) this.second;
            second.lazySet(next);
            return item;
        } else {
            // Head equals tail and no link exists, so the queue is empty.
            return null;
        }
    }

    /**
     * Same parent-first order as dispatchCreate, for stop.
     */
    public void dispatchStop(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchStop(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    @Override
    public boolean isEmpty() {
        AtomicReference<QueueNode> s = (AtomicReference<QueueNode>) second;
        AtomicReference<QueueNode> f = (AtomicReference<QueueNode>) first;
        // Head equal to tail means no item. After an offer swaps the tail this is false even
        // before the link is written, so poll may briefly spin.
        boolean isEmpty = s.get() == f.get();
        return isEmpty;
    }

    /**
     * Same parent-first order as dispatchCreate, for destroy.
     */
    public void dispatchDestroy(boolean recursive) {
        FragmentManager manager = (FragmentManager) second;
        Context context = manager.getHost().onGetLayoutInflater().getContext();
        Fragment parent = parentOf(manager);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchDestroy(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    @Override
    public boolean offer(Object item) {
        // Null is refused because poll uses null to mean empty.
        if (item == null) {
            throw new NullPointerException("Null is not a valid element");
        }
        QueueNode n = new QueueNode();
        n.value = item;
        ((AtomicReference<QueueNode>) first).getAndSet(n).lazySet(n);
        return true;
    }

    /**
     * Same parent-first order as dispatchCreate, for view destruction.
     */
    public void dispatchDestroyView(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchDestroyView(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same parent-first order as dispatchCreate, for saving instance state.
     */
    public void dispatchSaveInstanceState(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchSaveInstanceState(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same parent-first order as dispatchCreate, for configuration changes.
     */
    public void dispatchConfigurationChanged(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchConfigurationChanged(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same parent-first order as dispatchCreate, for low memory.
     */
    public void dispatchLowMemory(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchLowMemory(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same parent-first order as dispatchCreate, for context availability.
     */
    public void dispatchContextAvailable(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchContextAvailable(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same parent-first order as dispatchCreate, for hidden-state changes.
     */
    public void dispatchHidden(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchHidden(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    @Override
    public WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets) {
        // first holds the listener and second the padding recorded when this helper was built;
        // that record is never handed out directly.
        PaddingInsetsListener listener = (PaddingInsetsListener) first;
        PaddingState initialPadding = (PaddingState) second;
        // 复制一份初始内边距，保证传给监听器的始终是初始值
        PaddingState paddingCopy = new PaddingState();
        paddingCopy.left = initialPadding.left;
        paddingCopy.top = initialPadding.top;
        paddingCopy.right = initialPadding.right;
        paddingCopy.bottom = initialPadding.bottom;
        // 调用原始监听器，传入视图、系统建议的 insets 以及初始内边距的副本
        WindowInsetsData result = listener.onApplyWindowInsets(view, insets, paddingCopy);
        return result;
    }

    /**
     * Same parent-first order as dispatchCreate, for attach.
     */
    public void dispatchAttach(boolean recursive) {
        Fragment parent = parentOf((FragmentManager) second);
        if (parent != null) {
            new ActionHelper(parent.getParentFragmentManager()).dispatchAttach(true);
        }
        Iterator<?> iterator = ((CopyOnWriteArrayList<?>) first).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 6: {
                // Kind 6 prints the lower and upper insets; every other kind uses Object's default
                // text.
                return "Bounds{lower=" + (InsetsValue) first + " upper=" + (InsetsValue) second + "}";
            }
            default: {
                return super.toString();
            }
        }
    }

    public KeyListener filterKeyListener(KeyListener keyListener) {
        // NumberKeyListener 原样返回，其余交给表情辅助类包装
        return keyListener instanceof NumberKeyListener
                ? keyListener : ((EmojiKeyHelper) ((EmojiEditTextSupport) second).helper).wrapKeyListener(keyListener);
    }

    public boolean getPreventCornerOverlap2() {
        return ((CardView) second).getPreventCornerOverlap();
    }

    public void applyStyledAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = ((EditText) first).getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.EDIT_TEXT_ATTRS, defStyleAttr, 0);
        boolean value;
        try {
            // Attribute index 14 of EDIT_TEXT_ATTRS defaults to true when absent; recycle runs in
            // finally, so the TypedArray is returned even if reading throws.
            value = a.hasValue(14)
                    ? a.getBoolean(14, true)
                    : true;
        } finally {
            a.recycle();
        }
        ((EmojiKeyHelper) ((EmojiEditTextSupport) second).helper).setEnabled(value);
    }

    // 添加操作日志
    public void logOperation(int level, String message) {
        // Needs the list built by the default int constructor, as held by getInstance.
        OperationLogEntry entry = new OperationLogEntry(
                level,
                message
        );
        // Locking on the list keeps adds and trims from different threads from interleaving. Once
        // the list exceeds 500, the oldest entries at index 0 are removed, so adding entry 501
        // drops entry 1.
        synchronized ((List<OperationLogEntry>) first) {
            ((List<OperationLogEntry>) first).add(entry);
            // 限制日志集大小
            while (((List<OperationLogEntry>) first).size() > 500) {
                ((List<OperationLogEntry>) first).remove(0);
            }
        }
        // 也输出到系统日志
        String formatted = entry.toString();
        // The priority comes from LevelOrdinals.ordinalOf(2); an ordinal outside 0 to 3 writes
        // nothing to the system log, though the entry is still kept in the list.
        switch (LevelOrdinals.ordinalOf(2)) {
            case 0:
                Log.d("OperationLogger", formatted);
                break;
            case 1:
                Log.i("OperationLogger", formatted);
                break;
            case 2:
                Log.w("OperationLogger", formatted);
                break;
            case 3:
                Log.e("OperationLogger", formatted);
                break;
        }
    }

    /**
     * A null connection stays null; any other is wrapped by the emoji helper together with the
     * editor info.
     */
    public InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        EmojiEditTextSupport support = (EmojiEditTextSupport) second;
        return inputConnection == null
                ? null : ((EmojiKeyHelper) support.helper).wrapInputConnection(inputConnection, editorInfo);
    }

    /**
     * Kind 13 only logs the percentage; other kinds post the progress and stage to the view
     * model's toastEvents.
     */
    public void onExportProgress(int progress, String stage) {
        switch (kind) {
            case 13: {
                Log.d("MainViewModel", ">>> [导出并退出] 导出进度: " + progress + "/100");
                break;
            }
            default: {
                ((MainViewModel) second).toastEvents.postValue(new StatusMessage(progress, stage));
            }
        }
    }

    /** logOperation under the name MainActivity logs its start and exit with. */
    public void logEvent(int level, String message) {
        logOperation(level, message);
    }
}
