/*
 * The lock held while an action is written into a car-extension bundle.
 */
package app.notification;

public abstract class ActionBundleHelper {
    public static final Object LOCK = new Object();
}
