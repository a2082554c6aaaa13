/*
 * Reports whether the device runs Android 13 (Tiramisu) or a preview of it, and at class load asks
 * SdkExtensionsHelper for several extension versions when the API level is 30 or newer.
 */
package app.build;

import kotlin.jvm.internal.Intrinsics;
import android.os.Build;
import android.os.ext.SdkExtensions;

import app.util.AtResponseParser;

import java.util.Locale;

public abstract class BuildCompat {
   // Queries the SDK extension versions on API 30 and above
   static {
      int sdkInt = Build.VERSION.SDK_INT;
      // The helper is only queried from API 30 up; on older devices the static block does nothing.
      if (sdkInt >= 30) {
         SdkExtensions.getExtensionVersion(30);
      }

      if (sdkInt >= 30) {
         SdkExtensions.getExtensionVersion(31);
      }

      if (sdkInt >= 30) {
         SdkExtensions.getExtensionVersion(33);
      }

      if (sdkInt >= 30) {
         SdkExtensions.getExtensionVersion(1000000);
      }
   }

   public static final boolean isAtLeastTiramisu() {
      if (Build.VERSION.SDK_INT >= 33) {
         return true;
      } else {
         // On API 32 a preview build still counts. A codename other than the release marker REL is
         // compared, uppercased, with TIRAMISU, so a Tiramisu preview gives 0 and true, while
         // codename S sorts before T and gives false.
         if (Build.VERSION.SDK_INT >= 32) {
            String codename = Build.VERSION.CODENAME;
            Intrinsics.checkNotNullExpressionValue(codename, "CODENAME");
            if (!Intrinsics.areEqual("REL", codename)) {
               Locale locale = Locale.ROOT;
               String upperCodename = codename.toUpperCase(locale);
               Intrinsics.checkNotNullExpressionValue(upperCodename, "this as java.lang.String).toUpperCase(Locale.ROOT)");
               String upperTiramisu = "Tiramisu".toUpperCase(locale);
               Intrinsics.checkNotNullExpressionValue(upperTiramisu, "this as java.lang.String).toUpperCase(Locale.ROOT)");
               if (upperCodename.compareTo(upperTiramisu) >= 0) {
                  return true;
               }
            }
         }

         return false;
      }
   }
}
