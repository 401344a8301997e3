/*
 * Holds a single int identifier in a static, non-final field.
 */
package spot.app;

import se.lanrador.app.extern.R;

//@formatter:off
public abstract class IntegerIds {
  public static int priceAlarmStep=R.plurals.spot_priceAlarmStep;

  public static int integer0=2131755009;

}
