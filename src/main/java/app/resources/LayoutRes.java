/*
 * Holds nineteen named int layout constants, each assigned in the static initializer; the abstract
 * class has only static members, so nothing here needs an instance.
 */
package app.resources;

public abstract class LayoutRes {
  /**
   * Non-final, so this is not a constant expression: it cannot serve as a switch case label, and
   * each read fetches the current value.
   */
  public static int layout_7f0d0054;
  public static int layout_7f0d005f;
  public static int layout_7f0d0060;
  public static int layout_7f0d0061;
  public static int layout_7f0d00a7;
  public static int layout_7f0d00a8;
  public static int layout_7f0d00a9;
  public static int layout_7f0d00ab;
  public static int layout_7f0d00ac;
  public static int layout_7f0d00ad;
  public static int layout_7f0d00d6;
  public static int layout_7f0d00d7;
  public static int layout_7f0d00d8;
  public static int layout_7f0d00da;
  public static int layout_7f0d00dc;
  public static int layout_7f0d00df;
  public static int layout_7f0d00e0;
  public static int layout_7f0d00e5;
  public static int layout_7f0d00e6;

  static {
    // Assignments run in textual order the first time the class is initialized, and each of the
    // nineteen values is distinct.
    layout_7f0d0054 = 2131558484;
    layout_7f0d005f = 2131558495;
    layout_7f0d0060 = 2131558496;
    layout_7f0d0061 = 2131558497;
    layout_7f0d00a7 = 2131558567;
    layout_7f0d00a8 = 2131558568;
    layout_7f0d00a9 = 2131558569;
    layout_7f0d00ab = 2131558571;
    layout_7f0d00ac = 2131558572;
    layout_7f0d00ad = 2131558573;
    layout_7f0d00d6 = 2131558614;
    layout_7f0d00d7 = 2131558615;
    layout_7f0d00d8 = 2131558616;
    layout_7f0d00da = 2131558618;
    layout_7f0d00dc = 2131558620;
    layout_7f0d00df = 2131558623;
    layout_7f0d00e0 = 2131558624;
    layout_7f0d00e5 = 2131558629;
    layout_7f0d00e6 = 2131558630;
  }
}
