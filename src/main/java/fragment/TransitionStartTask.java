/*
 * Runnable that captures an incoming operation, an outgoing operation and a ViewMap. When run, it
 * reads both operations' fragments and the registry's TransitionImpl and null-checks them, without
 * changing any state.
 */
package fragment;

import collection.ViewMap;

import util.AtResponseParser;

public final class TransitionStartTask implements Runnable {
    public final FragmentOperation inOperation;
    public final ViewMap lastInViews;
    public final FragmentOperation outOperation;

    public TransitionStartTask(FragmentOperation fragmentOperation, FragmentOperation fragmentOperation2, boolean z, ViewMap viewMap) {
        this.inOperation = fragmentOperation;
        this.outOperation = fragmentOperation2;
        this.lastInViews = viewMap;
    }

    public final void run() {
        // The checks run in the order lastInViews, inFragment, outFragment, so the first null in
        // that order is the one reported.
        AtResponseParser.checkNotNullParameter(this.lastInViews, "$lastInViews");
        FragmentBase fragment = this.inOperation.fragment;
        FragmentBase fragment2 = this.outOperation.fragment;
        TransitionImpl fragmentTransitionImpl = TransitionRegistry.impl;
        AtResponseParser.checkNotNullParameter(fragment, "inFragment");
        AtResponseParser.checkNotNullParameter(fragment2, "outFragment");
    }
}
