package resources;

import se.lanrador.app.extern.R;

/**
 * Share of the view, in percent, that the scanner's crop window takes.
 */
public final class Integers {

    public static int HEIGHT_PERCENT = R.integer.scanner_crop_height_percent;
    public static int WIDTH_PERCENT = R.integer.scanner_crop_width_percent;
}
