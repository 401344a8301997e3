package res;

import se.lanrador.app.extern.R;

/** The default chart theme. */
public abstract class DefaultStyleIds {
    public static int defaultTheme = R.style.charts_DefaultTheme;
}
