/*
 * Runnable that acts on one ManagedFragmentOperation owned by an OperationController, with the
 * action chosen by kind. Kind 0 passes the operation's kind and its fragment's view to w_2.a, but
 * only while the controller still lists the operation as pending. Any other kind drops the
 * operation from both the controller's pending and finished lists.
 */
package fragment;

import android.view.View;

import androidx.lifecycle.w_2;

import util.AtResponseParser;

public final class OperationTask implements Runnable {
    /**
     * Selects the branch in run: 0 applies the operation's kind to its view, and every other value
     * removes the operation.
     */
    public final int kind;
    public final OperationController manager;
    public final ManagedFragmentOperation operation;

    public OperationTask(OperationController operationController, ManagedFragmentOperation fragmentOperation, int i) {
        this.kind = i;
        this.manager = operationController;
        this.operation = fragmentOperation;
    }

    public final void run() {
        int i = this.kind;
        FragmentOperation fragmentOperation = this.operation;
        OperationController fragmentTransitionImpl = this.manager;
        switch (i) {
            case 0:
                AtResponseParser.checkNotNullParameter(fragmentTransitionImpl, "this$0");
                AtResponseParser.checkNotNullParameter(fragmentOperation, "$operation");
                // Apply the operation's state only while it is still pending
                if (fragmentTransitionImpl.pendingOperations.contains(fragmentOperation)) {
                    int kind = fragmentOperation.kind;
                    View view = fragmentOperation.fragment.view;
                    // The view is null-checked before it is handed on, so a fragment with no view
                    // fails here instead of inside w_2.a.
                    AtResponseParser.checkNotNullExpressionValue(view, "operation.fragment.mView");
                    w_2.a(kind, view);
                    return;
                }
                return;
            default:
                AtResponseParser.checkNotNullParameter(fragmentTransitionImpl, "this$0");
                AtResponseParser.checkNotNullParameter(fragmentOperation, "$operation");
                // Removal from both lists happens without checking either list first, so the
                // controller stops tracking the operation whichever list held it.
                fragmentTransitionImpl.pendingOperations.remove(fragmentOperation);
                fragmentTransitionImpl.finishedOperations.remove(fragmentOperation);
                return;
        }
    }
}
