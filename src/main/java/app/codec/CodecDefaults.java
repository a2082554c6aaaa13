/*
 * Holds one shared o_2 instance, created on first class initialization.
 */
package app.codec;

import p4.o_2;

public abstract class CodecDefaults {
   public static final o_2 instance = new o_2();
}
