/*
 * Holds four corner values assigned by name, but the constructor takes them in the order top-left,
 * bottom-right, top-right, bottom-left. ZERO_CORNER is a shared a_2 built with 0.0f.
 */
package app.button;

import k3.a_2;
import k3.c_2;

public final class ShapeCorners {
    public static final a_2 ZERO_CORNER = new a_2(0.0f);
    public final c_2 bottomLeft;
    public final c_2 bottomRight;
    public final c_2 topLeft;
    public final c_2 topRight;

    public ShapeCorners(c_2 topLeft, c_2 bottomRight, c_2 topRight, c_2 bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }
}
