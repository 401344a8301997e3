/*
 * Integer resource ids the fragment passes to Resources.getDimension when building the tile
 * container background shape and its corner radius.
 */
package dailyinfo.ui;

public abstract class DimenIds
{
    public static int cornerRadius = 2131165297;
    public static int paddingTop = 2131165298;
    public static int paddingStart = 2131165301;
    public static int paddingBottom = 2131166319;
    public static int paddingEnd = 2131166320;
    public static int marginTop = 2131166321;
    public static int marginBottom = 2131166322;
}
