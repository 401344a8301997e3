/*
 * Holds six named int color constants, assigned in the static initializer on first use of the
 * class, with no other state or behavior.
 */
package app.resources;

public abstract class ColorRes {
  public static int color_7f06006c;
  public static int color_7f060342;
  public static int color_7f0604f6;
  public static int color_7f060511;
  public static int color_7f060512;
  public static int color_7f060515;

  static {
    color_7f06006c = 2131099756;
    color_7f060342 = 2131100482;
    color_7f0604f6 = 2131100918;
    color_7f060511 = 2131100945;
    color_7f060512 = 2131100946;
    color_7f060515 = 2131100949;
  }
}
