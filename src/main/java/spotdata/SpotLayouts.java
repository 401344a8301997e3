package spotdata;

import se.lanrador.app.extern.R;

/**
 * Layouts of the spot price screen.
 */
public abstract class SpotLayouts
{
    public static int spot_fragment = R.layout.spot_fragment;
    public static int spot_price_item = R.layout.spot_price_item;
}
