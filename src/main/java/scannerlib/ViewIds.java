package scannerlib;

import se.lanrador.app.extern.R;

/**
 * View ids of the scanned barcode layout.
 */
public final class ViewIds {

    public static int barcodeValue = R.id.barcodeValue;
}
