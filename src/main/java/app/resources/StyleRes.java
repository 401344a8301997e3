/*
 * Holds nineteen named int style constants assigned in the static initializer, with no methods or
 * other state.
 */
package app.resources;

/**
 * Abstract so it is not instantiated directly; every member is static.
 */
public abstract class StyleRes {
  /**
   * Not a constant expression, so it cannot label a switch case.
   */
  public static int style_7f130236;
  public static int style_7f1302ca;
  public static int style_7f130396;
  public static int style_7f1303d9;
  public static int style_7f1303e0;
  public static int style_7f1303e1;
  public static int style_7f1303f2;
  public static int style_7f13046f;
  public static int style_7f13049a;
  public static int style_7f1304a2;
  public static int style_7f1304b0;
  public static int style_7f1304b5;
  public static int style_7f1304ba;
  public static int style_7f1304bb;
  public static int style_7f1304c2;
  public static int style_7f1304c3;
  public static int style_7f1304e6;
  public static int style_7f1304fe;
  public static int style_7f130506;

  static {
    // Runs once, on first use of the class, and sets the fields in the order written; the values
    // rise with field order and none repeat.
    style_7f130236 = 2131952182;
    style_7f1302ca = 2131952330;
    style_7f130396 = 2131952534;
    style_7f1303d9 = 2131952601;
    style_7f1303e0 = 2131952608;
    style_7f1303e1 = 2131952609;
    style_7f1303f2 = 2131952626;
    style_7f13046f = 2131952751;
    style_7f13049a = 2131952794;
    style_7f1304a2 = 2131952802;
    style_7f1304b0 = 2131952816;
    style_7f1304b5 = 2131952821;
    style_7f1304ba = 2131952826;
    style_7f1304bb = 2131952827;
    style_7f1304c2 = 2131952834;
    style_7f1304c3 = 2131952835;
    style_7f1304e6 = 2131952870;
    style_7f1304fe = 2131952894;
    style_7f130506 = 2131952902;
  }
}
