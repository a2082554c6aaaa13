/*
 * One end of the pair that ActionHelper kind 16 holds.
 */
package app.range;

public final class RangePoint {
    public float position;
}
