/*
 * Holds one shared x_2 instance, created on first class initialization.
 */
package app.codec;

import p4.x_2;

public abstract class ParserDefaults {
   public static final x_2 instance = new x_2();
}
