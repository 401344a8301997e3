/*
 * Holds named int identifiers in static fields; because the fields are not final, each read goes
 * through the field at run time rather than being inlined as a compile-time constant.
 */
package spot.app;

//@formatter:off
public abstract class ColorIds {
  public static int colorSpotLow=2131101078;
  public static int colorSpotMid=2131101079;
  public static int colorSpotHigh=2131101083;
  public static int colorSpotNeutral=2131101084;
  public static int colorSpotAccent=2131101085;
  public static int colorSpotText=2131101088;
  public static int colorSpotBackground=2131101089;
  public static int colorSpotDivider=2131101096;
  public static int colorSpotHeader=2131101097;
  public static int colorSpotFooter=2131101098;
  public static int colorSpotSelected=2131101099;

}
