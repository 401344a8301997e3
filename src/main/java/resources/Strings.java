package resources;

import se.lanrador.app.extern.R;

/**
 * Button labels of the scanner's result dialog.
 */
public final class Strings {

    public static int accept = R.string.scanner_accept;
    public static int cancel = R.string.scanner_cancel;
}
