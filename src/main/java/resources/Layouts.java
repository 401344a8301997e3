package resources;

import se.lanrador.app.extern.R;

/**
 * Layouts of the scanner's result dialog.
 */
public final class Layouts {

    public static int scanResultDialog = R.layout.scan_result_dialog;
}
