/*
 * Holds two objects of any type, either of which may be null, and compares pairs by the values of
 * both fields.
 */
package app.util;

import androidx.core.util.ObjectsCompat;

public class Pair  {
  public final Object first;
  public final Object second;

  public Pair(Object x, Object y) {
    first = x;
    second = y;
  }

  public static Pair of(final Object a, final Object b) {
    return new Pair(a, b);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof Pair)) return false;
    return ObjectsCompat.equals(((Pair) obj).first, first) && ObjectsCompat.equals(((Pair) obj).second, second);
  }

  @Override
  public int hashCode() {
    // XOR of the field hashes with null as 0, so swapped pairs collide, and a pair of two equal
    // values hashes to 0.
    return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
  }

  @Override
  public String toString() {
    return "Pair{" + first + " " + second + "}";
  }
}
