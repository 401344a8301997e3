/*
 * Holds int identifiers for text. SpotAlertPlugin passes alertTitle and the four threshold fields
 * to Context.getString to build notification titles and messages.
 */
package spot.app;

import se.lanrador.app.extern.R;

//@formatter:off
public abstract class StringIds {
  public static int dayMaxPriceAlarmTitle=R.string.spot_dayMaxPriceAlarmTitle;
  public static int dayMaxPriceAlarmSummary=R.string.spot_dayMaxPriceAlarmSummary;
  public static int dayAvgPriceAlarmTitle=R.string.spot_dayAvgPriceAlarmTitle;
  public static int dayAvgPriceAlarmSummary=R.string.spot_dayAvgPriceAlarmSummary;
  public static int regionSe1=R.string.spot_regionSe1;
  public static int regionSe2=R.string.spot_regionSe2;
  public static int regionSe3=R.string.spot_regionSe3;
  public static int regionSe4=R.string.spot_regionSe4;

  public static int alertTitle=2131887133;
  /**
   * The four threshold ids are formatted with two arguments, the price unit first and then the
   * price.
   */
  public static int todayAvgAbove=2131887134;
  public static int todayMaxAbove=2131887135;
  public static int tomorrowAvgAbove=2131887136;
  public static int tomorrowMaxAbove=2131887137;
  public static int string5=2131887214;
  public static int string6=2131887221;
  public static int string7=2131887222;
  public static int string8=2131887223;
  public static int string9=2131887224;
  public static int string10=2131887227;
  public static int string11=2131887228;
  public static int string12=2131887229;
  public static int string13=2131887230;
  public static int string14=2131887231;
  public static int string15=2131887233;
  public static int string16=2131887234;
  public static int string17=2131887237;
  public static int string18=2131887240;
  public static int string19=2131887241;
  public static int string20=2131887242;
  public static int string21=2131887246;

}
