/*
 * Holds three numbered int identifiers in static, non-final fields.
 */
package spot.app;

import se.lanrador.app.extern.R;

//@formatter:off
public abstract class LayoutIds {
  public static int spotSettingsFragment=R.layout.spot_settings_fragment;

  public static int layout0=2131558753;
  public static int layout1=2131558754;
  public static int layout2=2131558755;

}
