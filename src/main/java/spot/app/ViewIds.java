/*
 * Holds numbered int identifiers view0 through view22 in static, non-final fields, so readers get
 * the field's current value at run time rather than an inlined constant.
 */
package spot.app;

import se.lanrador.app.extern.R;

//@formatter:off
public abstract class ViewIds {
  public static int settingsPanel=R.id.spot_settingsPanel;
  public static int regionPanel=R.id.spot_regionPanel;
  public static int priceAlarmPanel=R.id.spot_priceAlarmPanel;

  public static int view0=2131361949;
  public static int view1=2131362198;
  public static int view2=2131362690;
  /**
   * view3 through view21 hold consecutive values, each one greater than the one before it.
   */
  public static int view3=2131362717;
  public static int view4=2131362718;
  public static int view5=2131362719;
  public static int view6=2131362720;
  public static int view7=2131362721;
  public static int view8=2131362722;
  public static int view9=2131362723;
  public static int view10=2131362724;
  public static int view11=2131362725;
  public static int view12=2131362726;
  public static int view13=2131362727;
  public static int view14=2131362728;
  public static int view15=2131362729;
  public static int view16=2131362730;
  public static int view17=2131362731;
  public static int view18=2131362732;
  public static int view19=2131362733;
  public static int view20=2131362734;
  public static int view21=2131362735;
  public static int view22=2131362888;

}
