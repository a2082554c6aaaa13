/*
 * Holds one notification action: an optional icon built from a resource ID, a title, the
 * PendingIntent to fire and an empty extras Bundle. When the icon reports type -1, the real type
 * is read from the wrapped object. On API 28 and later this goes through Api28Helper; before that
 * it uses a reflective getType call.
 */
package app.notification;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import android.graphics.drawable.Icon;

import java.lang.reflect.InvocationTargetException;

public final class NotificationAction {
  // 资源类型图标的资源 ID，其他类型时为 0
  public int iconResId;
  public IconCompat icon;
  public final CharSequence title;
  public final PendingIntent actionIntent;
  public final Bundle extras;
  public boolean allowGeneratedReplies;
  public final boolean showsUserInterface;

  public NotificationAction(int iconResId, String title, PendingIntent actionIntent) {
    IconCompat iconCompat = null;
    // A zero ID means no icon, so icon stays null and iconResId keeps its default of 0.
    if (iconResId != 0) {
      iconCompat = IconCompat.createWithResource(null, "", iconResId);
    }

    var extras = new Bundle();
    CharSequence charSequence = title;
    this.allowGeneratedReplies = true;
    this.icon = iconCompat;
    if (iconCompat != null) {
      int iconType = iconCompat.mType;
      if (iconType == -1) {
        // 类型未知时从底层 Icon 对象读取
        Object iconObject = iconCompat.toIcon();
        if (Build.VERSION.SDK_INT >= 28) {
          iconType = ((Icon) iconObject).getType();
        } else {
          try {
            iconType = (Integer) iconObject.getClass().getMethod("getType").invoke(iconObject);
          } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // On failure iconType stays -1, so the check below fails and iconResId is not set.
            Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
          }
        }
      }
      if (iconType == 2) {
        this.iconResId = iconCompat.getResId();
      }
    }
    // 标题最多保留 5120 个字符
    this.title = title != null && title.length() > 5120 ? title.subSequence(0, 5120) : charSequence;
    this.actionIntent = actionIntent;
    this.extras = extras;
    this.showsUserInterface = true;
    this.allowGeneratedReplies = true;
  }
}
