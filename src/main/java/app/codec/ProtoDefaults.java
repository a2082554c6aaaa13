/*
 * Holds one shared d_2 instance, created on first class initialization.
 */
package app.codec;

import p4.d_2;

public abstract class ProtoDefaults {
   public static final d_2 instance = new d_2();
}
