/*
 * Holds three numbered int identifiers in static, non-final fields.
 */
package spot.app;

//@formatter:off
public abstract class LayoutIds {
  public static int layout0=2131558753;
  public static int layout1=2131558754;
  public static int layout2=2131558755;

}
