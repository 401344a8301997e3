package res;

import se.lanrador.app.extern.R;

/** Default sub-styles of a chart theme, used when the theme names none. */
public abstract class DefaultResources {
    public static int primaryStyle = R.style.charts_PrimaryStyle;
    public static int auxiliaryStyle = R.style.charts_AuxiliaryStyle;
    public static int secondaryStyle = R.style.charts_SecondaryStyle;
}
