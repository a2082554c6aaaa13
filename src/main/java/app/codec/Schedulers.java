/*
 * Creates three shared l_2 values at class load by passing differently numbered e_2 objects to
 * a_2.w. The static block builds a fourth whose result is discarded.
 */
package app.codec;

import d4.l_2;

import i5.a_2;

import k3.e_2;

import p4.a0_2;

public abstract class Schedulers {
   public static final l_2 computeScheduler = a_2.w(new e_2(7));
   public static final l_2 ioScheduler = a_2.w(new e_2(4));
   public static final l_2 mainScheduler = a_2.w(new e_2(5));

   static {
      // Reading the field makes sure a0_2 is initialized.
      int ignored = a0_2.a;
      // The result of this call is not stored anywhere.
      a_2.w(new e_2(6));
   }
}
