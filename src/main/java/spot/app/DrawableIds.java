/*
 * Holds four numbered int identifiers in static, non-final fields.
 */
package spot.app;

import se.lanrador.app.extern.R;

//@formatter:off
public abstract class DrawableIds {
  public static int regionSe1=R.drawable.spot_region_se1;
  public static int regionSe2=R.drawable.spot_region_se2;
  public static int regionSe3=R.drawable.spot_region_se3;
  public static int regionSe4=R.drawable.spot_region_se4;

  public static int drawable0=2131231165;
  public static int drawable1=2131231166;
  public static int drawable2=2131231167;
  public static int drawable3=2131231168;

}
