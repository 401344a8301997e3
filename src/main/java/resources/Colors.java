package resources;

import se.lanrador.app.extern.R;

/**
 * Colours of the scanner's overlay and result dialog.
 */
public final class Colors {

    public static int ANIMATED_STROKE_COLOR = R.color.scanner_animated_stroke;
    public static int STROKE_COLOR = R.color.scanner_stroke;
    public static int FILL_COLOR = R.color.scanner_fill;
    public static int resultOutline = R.color.scanner_result_outline;
}
