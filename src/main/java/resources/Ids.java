package resources;

import se.lanrador.app.extern.R;

/**
 * View ids of the scanner's result dialog.
 */
public final class Ids {

    public static int resultLayout = R.id.resultLayout;
    public static int resultCard = R.id.resultCard;
    public static int resultImage = R.id.resultImage;
}
