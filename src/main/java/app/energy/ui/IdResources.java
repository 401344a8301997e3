/*
 * View IDs passed to findViewById by the fragments and the settings binder. The summary fragment
 * also finds its total text through fragmentContainer. The fields are mutable statics, so each
 * lookup reads whatever value they hold at that moment.
 */
package app.energy.ui;

public abstract class IdResources {

    public static int headerId = 2131362247;
    public static int spinnerId = 2131362062;
    public static int chartPanel = 2131362513;
    public static int fragmentContainer = 2131362827;
    public static int emptyId = 2131362912;
    public static int primaryGraphContainer = 2131362511;
    public static int progressId = 2131362073;
    public static int rowId = 2131362642;
    public static int secondaryGraphContainer = 2131362507;
    public static int settingsContainer = 2131362690;
    public static int iconId = 2131361992;
    public static int listId = 2131362789;
    public static int graphContainer = 2131362510;
    public static int footerId = 2131362365;
    public static int itemId = 2131362861;
    public static int actionButton = 2131362442;
    public static int titleText = 2131362156;
    public static int dividerId = 2131362059;
    public static int averageText = 2131362483;
    public static int totalText = 2131362017;
    public static int dateLabel = 2131362812;
    public static int settingsListContainer = 2131361970;
}
