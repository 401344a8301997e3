/*
 * Two static, non-final resource ids: one literal, one from R.
 */
package app.enode;

public abstract class AppResourceIds {
    public static int resourceId =
            2131099816;

    public static int customTabColor = se.lanrador.app.extern.R.color.charger_custom_tab_color;
}
