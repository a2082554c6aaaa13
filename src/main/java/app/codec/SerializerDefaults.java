/*
 * Holds one shared p_2 instance, created on first class initialization.
 */
package app.codec;

import p4.p_2;

public abstract class SerializerDefaults {
   public static final p_2 instance = new p_2();
}
