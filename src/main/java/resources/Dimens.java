package resources;

import se.lanrador.app.extern.R;

/**
 * Sizes of the scanner's crop overlay.
 */
public final class Dimens {

    public static int INSET_STEP = R.dimen.scanner_inset_step;
    public static int STROKE_STEP = R.dimen.scanner_stroke_step;
    public static int STROKE_WIDTH = R.dimen.scanner_stroke_width;
    public static int CORNER_RADIUS = R.dimen.scanner_corner_radius;
}
