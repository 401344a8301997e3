/*
 * Holds four numbered int identifiers in static, non-final fields.
 */
package spot.app;

//@formatter:off
public abstract class DrawableIds {
  public static int drawable0=2131231165;
  public static int drawable1=2131231166;
  public static int drawable2=2131231167;
  public static int drawable3=2131231168;

}
