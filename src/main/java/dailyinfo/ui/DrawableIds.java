/*
 * Drawable resource ids given to both image targets.
 */
package dailyinfo.ui;

public abstract class DrawableIds
{
    public static int backgroundDrawable = 2131231014;
    public static int iconDrawable = 2131230988;
}
