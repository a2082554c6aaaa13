/*
 * Builds an OnBackInvokedCallback from four caller-supplied handlers. Two unary ones cover the
 * start and progress of a back gesture, and two nullary ones cover its invocation and
 * cancellation. Each handler is checked for null before it is wrapped.
 */
package app.backpress;

import kotlin.jvm.internal.Intrinsics;
import android.window.OnBackInvokedCallback;

import androidx.activity.OnBackPressedDispatcher;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import util.AtResponseParser;

/**
 * 创建 {OnBackInvokedCallback}
 */
public final class BackCallbackFactory {
    /**
     * One shared instance is enough, because the factory keeps no state.
     */
    public static final BackCallbackFactory INSTANCE = new BackCallbackFactory();

    public final OnBackInvokedCallback createBackCallback(
            final Function1 onBackStarted,
            final Function1 onBackProgressed,
            final Function0 onBackInvoked,
            final Function0 onBackCancelled) {
        Intrinsics.checkNotNullParameter(onBackStarted, "onBackStarted");
        Intrinsics.checkNotNullParameter(onBackProgressed, "onBackProgressed");
        Intrinsics.checkNotNullParameter(onBackInvoked, "onBackInvoked");
        Intrinsics.checkNotNullParameter(onBackCancelled, "onBackCancelled");

        // 由 BackCallbackImpl 将各回调转接到 OnBackInvokedCallback
        return OnBackPressedDispatcher.Api34Impl.INSTANCE.createOnBackAnimationCallback(onBackStarted, onBackProgressed, onBackInvoked, onBackCancelled);
    }
}
