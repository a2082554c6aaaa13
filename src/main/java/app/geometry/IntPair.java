/*
 * Immutable pair of ints, both fixed by the constructor.
 */
package app.geometry;

public abstract class IntPair {
   public final int first;
   public final int second;

   public IntPair(int first, int second) {
      this.first = first;
      this.second = second;
   }
}
