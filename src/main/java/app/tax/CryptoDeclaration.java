/*
 * Holds one set of cryptocurrency declaration values: seven non-null strings plus a hasKrypto
 * flag, with equals, hashCode and toString that compare by value over all eight properties. The
 * main constructor and each string setter reject null through Kotlin's Intrinsics check. Because
 * of that check, the hashCode chain can call hashCode on every string without a null test. The
 * no-argument constructor goes through the mask constructor, which puts "0.0" or false into every
 * property whose bit is set.
 */
package app.tax;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * The class is mutable, and equals and hashCode read every field. If a property changes while the
 * object sits in a hash-based collection, the object stays filed under its old hash.
 */
public final class CryptoDeclaration {
  private String spekulation;

  private String mining;

  private String AT862_DEkap14;

  private String AT981_DEkap15;

  private String AT891_DEkap16;

  private String AT982_DEkap17;

  private String AT895_DEkap18;

  private boolean hasKrypto;

  /**
   * The Intrinsics check throws on the first null argument and names that parameter, before any
   * field is assigned.
   */
  public CryptoDeclaration(String spekulation, String mining, String AT862_DEkap14, String AT981_DEkap15, String AT891_DEkap16, String AT982_DEkap17, String AT895_DEkap18, boolean hasKrypto) {
    Intrinsics.checkNotNullParameter(spekulation, "spekulation");
    Intrinsics.checkNotNullParameter(mining, "mining");
    Intrinsics.checkNotNullParameter(AT862_DEkap14, "AT862_DEkap14");
    Intrinsics.checkNotNullParameter(AT981_DEkap15, "AT981_DEkap15");
    Intrinsics.checkNotNullParameter(AT891_DEkap16, "AT891_DEkap16");
    Intrinsics.checkNotNullParameter(AT982_DEkap17, "AT982_DEkap17");
    Intrinsics.checkNotNullParameter(AT895_DEkap18, "AT895_DEkap18");
    this.spekulation = spekulation;
    this.mining = mining;
    this.AT862_DEkap14 = AT862_DEkap14;
    this.AT981_DEkap15 = AT981_DEkap15;
    this.AT891_DEkap16 = AT891_DEkap16;
    this.AT982_DEkap17 = AT982_DEkap17;
    this.AT895_DEkap18 = AT895_DEkap18;
    this.hasKrypto = hasKrypto;
  }

  public final String getSpekulation() {
    return this.spekulation;
  }

  public final void setSpekulation(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.spekulation = str;
  }

  public final String getMining() {
    return this.mining;
  }

  public final void setMining(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.mining = str;
  }

  public final String getAT862_DEkap14() {
    return this.AT862_DEkap14;
  }

  public final void setAT862_DEkap14(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.AT862_DEkap14 = str;
  }

  public final String getAT981_DEkap15() {
    return this.AT981_DEkap15;
  }

  public final void setAT981_DEkap15(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.AT981_DEkap15 = str;
  }

  public final String getAT891_DEkap16() {
    return this.AT891_DEkap16;
  }

  public final void setAT891_DEkap16(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.AT891_DEkap16 = str;
  }

  public final String getAT982_DEkap17() {
    return this.AT982_DEkap17;
  }

  public final void setAT982_DEkap17(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.AT982_DEkap17 = str;
  }

  public final String getAT895_DEkap18() {
    return this.AT895_DEkap18;
  }

  public final void setAT895_DEkap18(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.AT895_DEkap18 = str;
  }

  public final boolean getHasKrypto() {
    return this.hasKrypto;
  }

  public final void setHasKrypto(boolean z) {
    this.hasKrypto = z;
  }

  /**
   * Mask 255 has all eight low bits set, so every property takes its default: each of the seven
   * strings becomes "0.0" and hasKrypto becomes false.
   */
  public CryptoDeclaration() {
    this(null, null, null, null, null, null, null, false, 255, null);
  }

  /**
   * Bit values of i follow the parameter order: 1 spekulation, 2 mining, 4 AT862_DEkap14, and so
   * on up to 64 AT895_DEkap18 and 128 hasKrypto. A set bit replaces the passed value with the
   * default, so i = 3 uses "0.0" for spekulation and mining and keeps the other six arguments. The
   * marker argument is ignored.
   */
  public CryptoDeclaration(String spekulation, String mining, String AT862_DEkap14, String AT981_DEkap15, String AT891_DEkap16, String AT982_DEkap17, String AT895_DEkap18, boolean hasKrypto, int i, DefaultConstructorMarker defaultConstructorMarker) {
    this((i & 1) != 0 ? "0.0" : spekulation, (i & 2) != 0 ? "0.0" : mining, (i & 4) != 0 ? "0.0" : AT862_DEkap14, (i & 8) != 0 ? "0.0" : AT981_DEkap15, (i & 16) != 0 ? "0.0" : AT891_DEkap16, (i & 32) != 0 ? "0.0" : AT982_DEkap17, (i & 64) != 0 ? "0.0" : AT895_DEkap18, (i & 128) != 0 ? false : hasKrypto);
  }

  /**
   * Strings are compared by content, so "0.0" and "0" count as different values even though both
   * read as zero.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CryptoDeclaration)) {
      return false;
    }
    CryptoDeclaration cryptoDeclaration = (CryptoDeclaration) obj;
    if (!Intrinsics.areEqual(this.spekulation, cryptoDeclaration.spekulation)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.mining, cryptoDeclaration.mining)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.AT862_DEkap14, cryptoDeclaration.AT862_DEkap14)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.AT981_DEkap15, cryptoDeclaration.AT981_DEkap15)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.AT891_DEkap16, cryptoDeclaration.AT891_DEkap16)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.AT982_DEkap17, cryptoDeclaration.AT982_DEkap17)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.AT895_DEkap18, cryptoDeclaration.AT895_DEkap18)) {
      return false;
    }
    return this.hasKrypto == cryptoDeclaration.hasKrypto;
  }

  public int hashCode() {
    // Folds the eight hashes in field order, multiplying by 31 before each addition. The int
    // arithmetic may wrap around on large sums.
    return (((((((((((((this.spekulation.hashCode() * 31) + this.mining.hashCode()) * 31) + this.AT862_DEkap14.hashCode()) * 31) + this.AT981_DEkap15.hashCode()) * 31) + this.AT891_DEkap16.hashCode()) * 31) + this.AT982_DEkap17.hashCode()) * 31) + this.AT895_DEkap18.hashCode()) * 31) + Boolean.hashCode(this.hasKrypto);
  }

  public String toString() {
    // The output starts with "Krypto(" instead of the class name.
    return "Krypto(spekulation=" + this.spekulation + ", mining=" + this.mining + ", AT862_DEkap14=" + this.AT862_DEkap14 + ", AT981_DEkap15=" + this.AT981_DEkap15 + ", AT891_DEkap16=" + this.AT891_DEkap16 + ", AT982_DEkap17=" + this.AT982_DEkap17 + ", AT895_DEkap18=" + this.AT895_DEkap18 + ", hasKrypto=" + this.hasKrypto + ')';
  }
}
