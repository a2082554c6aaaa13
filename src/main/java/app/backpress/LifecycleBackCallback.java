/*
 * Links one back-press handler to a lifecycle, which it observes from construction onward. On
 * ON_START it registers the handler with the dispatcher, on ON_STOP it undoes that registration,
 * and on ON_DESTROY it also stops observing. Each start creates a fresh BackPressedCancellable and
 * keeps it in a field, so later events undo exactly that registration.
 */
package app.backpress;

import androidx.lifecycle.n_2;
import androidx.lifecycle.r_2;
import androidx.lifecycle.t0_2;
import androidx.lifecycle.t_2;

import fragment.ListenerHolder;

import util.AtResponseParser;

public final class LifecycleBackCallback implements r_2, Cancellable {
  public final t0_2 lifecycle;
  public final ListenerHolder backCallback;

  public final BackDispatcher dispatcher;
  public BackPressedCancellable cancellable;

  public LifecycleBackCallback(BackDispatcher _dispatcher, t0_2 _lifecycle, ListenerHolder _backCallback) {
    AtResponseParser.checkNotNullParameter(_lifecycle, "lifecycle");
    dispatcher = _dispatcher;
    lifecycle = _lifecycle;
    backCallback = _backCallback;

    _lifecycle.a(this);
  }

  @Override public final void a(t_2 source, n_2 event) {
    if (event == n_2.ON_START) {
      // 注册回调并在回调启用状态变化时刷新分发器
      dispatcher.callbacks.addLast(backCallback);
      final BackPressedCancellable cancellable = new BackPressedCancellable(dispatcher, backCallback);
      backCallback.cancellables.add(cancellable);
      dispatcher.updateEnabledCallbacks();
      // Overwrites any earlier callback on the holder; BackPressedCancellable.cancel later runs
      // this callback and then clears it.
      backCallback.callback = new DispatcherAction(1, dispatcher);
      this.cancellable = cancellable;
    } else if (event == n_2.ON_STOP) {
      final var cancellable = this.cancellable;
      if (cancellable != null) {
        cancellable.cancel();
      }
    } else if (event == n_2.ON_DESTROY) {
      cancel();
    }
  }

  @Override public final void cancel() {
    lifecycle.g(this);
    backCallback.cancellables.remove(this);
    final var cancellable = this.cancellable;
    if (cancellable != null) {
      cancellable.cancel();
    }
    // Cleared so that a later cancel() finds nothing left to undo.
    this.cancellable = null;
  }
}
