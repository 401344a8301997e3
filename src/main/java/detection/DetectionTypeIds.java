package detection;

import se.lanrador.app.extern.R;

/**
 * Label strings of the scanner's detection types.
 */
public final class DetectionTypeIds {

    public static int oneDimensionalBarcode = R.string.scanner_type_one_dimensional;
    public static int twoDimensionalBarcode = R.string.scanner_type_two_dimensional;
    public static int text = R.string.scanner_type_text;
}
