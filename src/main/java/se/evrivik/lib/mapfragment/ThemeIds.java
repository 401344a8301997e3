/*
 * Style resource ids: one copied from R.style and one plain integer literal not tied to R.
 */
package se.evrivik.lib.mapfragment;

public abstract
class ThemeIds
{
    public static int bottomSheetTheme = R.style.bottomSheetTheme;
    public static
    int THEME_7F1302E4 = 2131952356;
}
