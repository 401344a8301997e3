/*
 * Exposes the charger dimension resource ids as public static, non-final ints copied from R.dimen
 * when the class initialises.
 */
package se.evrivik.lib.ev_charger;

public abstract class DimenIds {

    public static int dimenIdFirst = R.dimen.charger_stationSpacing;

    public static int itemSpacing = R.dimen.charger_itemSpacing;

    public static int pagerPadding = R.dimen.charger_pagerPadding;

    public static int pagerPageMargin = R.dimen.charger_pagerPageMargin;
}
