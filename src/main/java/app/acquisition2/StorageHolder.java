/*
 * Builds an ActionHelper from the given context when constructed and keeps it in task.
 */
package app.acquisition2;

import android.content.Context;

import app.sensor.ui.ActionHelper;

public final class StorageHolder {
   public final ActionHelper task;


   public StorageHolder(Context context) {
      context.getApplicationContext();
      this.task = new ActionHelper(context);
   }
}
