/*
 * Holds a single int identifier in a static, non-final field.
 */
package spot.app;

//@formatter:off
public abstract class IntegerIds {
  public static int integer0=2131755009;

}
