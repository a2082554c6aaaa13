/*
 * Runnable that captures an incoming operation, an outgoing operation and a ViewMap. When run, it
 * reads both operations' fragments and the registry's TransitionImpl and null-checks them, without
 * changing any state.
 */
package fragment;

import kotlin.jvm.internal.Intrinsics;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransition;
import androidx.fragment.app.FragmentTransitionImpl;
import androidx.fragment.app.SpecialEffectsController;

import util.AtResponseParser;

public final class TransitionStartTask implements Runnable {
    public final SpecialEffectsController.Operation inOperation;
    public final ArrayMap lastInViews;
    public final SpecialEffectsController.Operation outOperation;

    public TransitionStartTask(SpecialEffectsController.Operation fragmentOperation, SpecialEffectsController.Operation fragmentOperation2, boolean z, ArrayMap viewMap) {
        this.inOperation = fragmentOperation;
        this.outOperation = fragmentOperation2;
        this.lastInViews = viewMap;
    }

    public final void run() {
        // The checks run in the order lastInViews, inFragment, outFragment, so the first null in
        // that order is the one reported.
        Intrinsics.checkNotNullParameter(this.lastInViews, "$lastInViews");
        Fragment fragment = this.inOperation.getFragment();
        Fragment fragment2 = this.outOperation.getFragment();
        FragmentTransitionImpl fragmentTransitionImpl = FragmentTransition.PLATFORM_IMPL;
        Intrinsics.checkNotNullParameter(fragment, "inFragment");
        Intrinsics.checkNotNullParameter(fragment2, "outFragment");
    }
}
