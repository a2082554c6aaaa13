/*
 * Finds Throwable's public addSuppressed(Throwable) method once, when the class loads, and
 * publishes it in addSuppressedMethod so callers can invoke it reflectively. The static block
 * scans Throwable.getMethods() in order. It stops at the first method whose name matches and whose
 * only parameter type is Throwable.
 */
package app.compat;

import kotlin.jvm.internal.Intrinsics;
import app.util.AtResponseParser;

import java.lang.reflect.Method;

public abstract class ThrowableCompat {
   public static final Method addSuppressedMethod;

   // Looks up Throwable.addSuppressed(Throwable) reflectively
   static {
      Method[] throwableMethods = Throwable.class.getMethods();
      Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
      int length = throwableMethods.length;
      int index = 0;

      Method method;
      // Each pass resets method to null first, so running off the end of the array leaves
      // addSuppressedMethod null rather than holding the last method examined.
      while(true) {
         method = null;
         if (index >= length) {
            break;
         }

         method = throwableMethods[index];
         if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
            Class[] parameterTypes = method.getParameterTypes();
            Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
            Object parameterType;
            if (parameterTypes.length == 1) {
               parameterType = parameterTypes[0];
            } else {
               parameterType = null;
            }

            if (Intrinsics.areEqual(parameterType, Throwable.class)) {
               break;
            }
         }

         ++index;
      }

      addSuppressedMethod = method;
      int methodCount = throwableMethods.length;

      // Searches for getSuppressed; the result is not kept
      for(int i = 0; i < methodCount && !Intrinsics.areEqual(throwableMethods[i].getName(), "getSuppressed"); ++i) {
      }
   }
}
