/*
 * Holds eleven named int drawable constants with no behavior; the values are set in the static
 * initializer, which runs once when another class first reads a field.
 */
package app.resources;

public abstract class DrawableRes {
  public static int drawable_7f08009e;
  public static int drawable_7f0800d7;
  public static int drawable_7f0800e8;
  public static int drawable_7f0800ea;
  public static int drawable_7f08014e;
  public static int drawable_7f08014f;
  public static int drawable_7f080150;
  public static int drawable_7f080159;
  public static int drawable_7f08015a;
  public static int drawable_7f08015c;
  public static int drawable_7f080173;

  static {
    // Fields start at zero until these assignments run; because they are not final, they are not
    // compile-time constants, so callers read them at run time.
    drawable_7f08009e = 2131230878;
    drawable_7f0800d7 = 2131230935;
    drawable_7f0800e8 = 2131230952;
    drawable_7f0800ea = 2131230954;
    drawable_7f08014e = 2131231054;
    drawable_7f08014f = 2131231055;
    drawable_7f080150 = 2131231056;
    drawable_7f080159 = 2131231065;
    drawable_7f08015a = 2131231066;
    drawable_7f08015c = 2131231068;
    drawable_7f080173 = 2131231091;
  }
}
