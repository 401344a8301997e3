/*
 * Holds twenty-six named int string constants, set in the static initializer and read by other
 * classes through static field access; it has no methods.
 */
package app.resources;

/**
 * Abstract with only static members, so reading the fields never needs an instance.
 */
public abstract class StringRes {
  /**
   * Defaults to zero until the static block below assigns it; an outside read first triggers that
   * block, so it sees the assigned value.
   */
  public static int string_7f120024;
  public static int string_7f120025;
  public static int string_7f120026;
  public static int string_7f120027;
  public static int string_7f12007f;
  public static int string_7f120080;
  public static int string_7f120081;
  public static int string_7f120083;
  public static int string_7f120184;
  public static int string_7f120224;
  public static int string_7f1202ef;
  public static int string_7f1202f0;
  public static int string_7f1202f1;
  public static int string_7f1202f2;
  public static int string_7f1202ff;
  public static int string_7f120300;
  public static int string_7f120305;
  public static int string_7f120306;
  public static int string_7f12030e;
  public static int string_7f120315;
  public static int string_7f120316;
  public static int string_7f120317;
  public static int string_7f120318;
  public static int string_7f120319;
  public static int string_7f12032b;
  public static int string_7f12046b;

  static {
    // Because the fields are not final, callers compiled against this class read the values at run
    // time, so changing a number here takes effect without recompiling them.
    string_7f120024 = 2131886116;
    string_7f120025 = 2131886117;
    string_7f120026 = 2131886118;
    string_7f120027 = 2131886119;
    string_7f12007f = 2131886207;
    string_7f120080 = 2131886208;
    string_7f120081 = 2131886209;
    string_7f120083 = 2131886211;
    string_7f120184 = 2131886468;
    string_7f120224 = 2131886628;
    string_7f1202ef = 2131886831;
    string_7f1202f0 = 2131886832;
    string_7f1202f1 = 2131886833;
    string_7f1202f2 = 2131886834;
    string_7f1202ff = 2131886847;
    string_7f120300 = 2131886848;
    string_7f120305 = 2131886853;
    string_7f120306 = 2131886854;
    string_7f12030e = 2131886862;
    string_7f120315 = 2131886869;
    string_7f120316 = 2131886870;
    string_7f120317 = 2131886871;
    string_7f120318 = 2131886872;
    string_7f120319 = 2131886873;
    string_7f12032b = 2131886891;
    string_7f12046b = 2131887211;
  }
}
