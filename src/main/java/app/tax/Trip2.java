/*
 * Holds one trip as four non-null strings and two long counters, with equals, hashCode and
 * toString that work by value over all six properties. The main constructor and each string setter
 * reject null through Kotlin's Intrinsics check. The no-argument constructor passes mask 63, so
 * every property starts as an empty string or 0.
 */
package app.tax;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Trip2 {
  private String ortvon;

  private String ortnach;

  private String zeitvon;

  private String zeitnach;

  private long kmvon;

  private long kmnach;

  /**
   * No relation between kmvon and kmnach, or between the two time strings, is checked; any long
   * value is accepted.
   */
  public Trip2(String ortvon, String ortnach, String zeitvon, String zeitnach, long kmvon,
      long kmnach) {
    Intrinsics.checkNotNullParameter(ortvon, "ortvon");
    Intrinsics.checkNotNullParameter(ortnach, "ortnach");
    Intrinsics.checkNotNullParameter(zeitvon, "zeitvon");
    Intrinsics.checkNotNullParameter(zeitnach, "zeitnach");
    this.ortvon = ortvon;
    this.ortnach = ortnach;
    this.zeitvon = zeitvon;
    this.zeitnach = zeitnach;
    this.kmvon = kmvon;
    this.kmnach = kmnach;
  }

  public final String getOrtvon() {
    return this.ortvon;
  }

  public final void setOrtvon(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.ortvon = str;
  }

  public final String getOrtnach() {
    return this.ortnach;
  }

  public final void setOrtnach(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.ortnach = str;
  }

  public final String getZeitvon() {
    return this.zeitvon;
  }

  public final void setZeitvon(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.zeitvon = str;
  }

  public final String getZeitnach() {
    return this.zeitnach;
  }

  public final void setZeitnach(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.zeitnach = str;
  }

  public final long getKmvon() {
    return this.kmvon;
  }

  public final void setKmvon(long j) {
    this.kmvon = j;
  }

  public final long getKmnach() {
    return this.kmnach;
  }

  public final void setKmnach(long j) {
    this.kmnach = j;
  }

  public Trip2() {
    this(null, null, null, null, 0, 0, 63, null);
  }

  /**
   * Bits 1, 2, 4 and 8 select an empty string for ortvon, ortnach, zeitvon and zeitnach. Bits 16
   * and 32 select 0 for kmvon and kmnach, so i = 48 keeps the four strings and zeroes both
   * counters. The marker argument is ignored.
   */
  public Trip2(String ortvon, String ortnach, String zeitvon, String zeitnach, long kmvon, long kmnach, int i, DefaultConstructorMarker defaultConstructorMarker) {
    this((i & 1) != 0 ? "" : ortvon, (i & 2) != 0 ? "" : ortnach, (i & 4) != 0 ? "" : zeitvon, (i & 8) != 0 ? "" : zeitnach, (i & 16) != 0 ? 0 : kmvon, (i & 32) != 0 ? 0 : kmnach);
  }

  /**
   * Fields are compared in declaration order, and the first mismatch returns false.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Trip2)) {
      return false;
    }
    Trip2 trip2 = (Trip2) obj;
    if (!Intrinsics.areEqual(this.ortvon, trip2.ortvon)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.ortnach, trip2.ortnach)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.zeitvon, trip2.zeitvon)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.zeitnach, trip2.zeitnach)) {
      return false;
    }
    if (this.kmvon != trip2.kmvon) {
      return false;
    }
    return this.kmnach == trip2.kmnach;
  }

  public int hashCode() {
    // Uses the same multiply-by-31 fold as CryptoDeclaration, with Long.hashCode mixing the high
    // and low halves of each counter.
    return (((((((((this.ortvon.hashCode() * 31) + this.ortnach.hashCode()) * 31) + this.zeitvon.hashCode()) * 31) + this.zeitnach.hashCode()) * 31) + Long.hashCode(this.kmvon)) * 31) + Long.hashCode(this.kmnach);
  }

  public String toString() {
    // The output starts with "Fahrt(" instead of the class name.
    return "Fahrt(ortvon=" + this.ortvon + ", ortnach=" + this.ortnach + ", zeitvon=" + this.zeitvon + ", zeitnach=" + this.zeitnach + ", kmvon=" + this.kmvon + ", kmnach=" + this.kmnach + ')';
  }
}
