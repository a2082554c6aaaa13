/*
 * Undoes one registration of a back-press handler. It removes the handler from the dispatcher's
 * list and clears the dispatcher's current handler if that is this one. It then detaches itself
 * from the handler and runs the handler's stored callback once before clearing it.
 */
package app.backpress;

import fragment.ListenerHolder;

import util.AtResponseParser;

public final class BackPressedCancellable implements Cancellable {
  public final BackDispatcher dispatcher;
  public final ListenerHolder callback;

  public BackPressedCancellable(BackDispatcher _dispatcher, ListenerHolder _callback) {
    dispatcher = _dispatcher;
    callback = _callback;
  }

  @Override public final void cancel() {
    dispatcher.callbacks.remove(callback);
    if (AtResponseParser.areEqual(dispatcher.currentCallback, callback)) {
      dispatcher.currentCallback = null;
    }
    callback.cancellables.remove(this);
    final var onCancel = callback.callback;
    if (onCancel != null) {
      onCancel.invoke();
    }
    callback.callback = null;
  }
}
