package scannerlib;

import se.lanrador.app.extern.R;

/**
 * Result dialog titles by kind of code.
 */
public final class DisplayTypes {

    public static int oneDimensional = R.string.scanner_display_one_dimensional;
    public static int twoDimensional = R.string.scanner_display_two_dimensional;
    public static int other = R.string.scanner_display_other;
}
