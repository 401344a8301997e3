/*
 * Static, non-final int resource ids for strings: four literal values, plus four read from the
 * generated R class of se.lanrador.app.extern for a redirect scheme, a redirect query key and
 * value, and a link scheme.
 */
package app.enode;

public abstract class StringResourceIds {
    public static int firstResourceId =
            2131886464;

    public static int secondResourceId =
            2131886465;

    public static int thirdResourceId =
            2131886466;

    public static int fourthResourceId =
            2131886758;

    public static int redirectScheme = se.lanrador.app.extern.R.string.charger_redirect_scheme;

    public static int redirectQueryKey = se.lanrador.app.extern.R.string.charger_redirect_query_key;

    public static int redirectQueryValue = se.lanrador.app.extern.R.string.charger_redirect_query_value;

    public static int linkScheme = se.lanrador.app.extern.R.string.charger_link_scheme;
}
