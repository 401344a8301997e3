package scannerlib;

import se.lanrador.app.extern.R;

/**
 * Layout of one scanned barcode in the result dialog.
 */
public final class LayoutIds {

    public static int barcodeResult = R.layout.barcode_result;
}
