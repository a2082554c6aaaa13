/*
 * The Binder that the foreground acquisition service hands to every client in onBind. The service
 * is started, not bound, so the binder carries nothing beyond its identity.
 */
package binder;

import android.os.Binder;

public final class AcquisitionBinder extends Binder {
}
