/*
 * Holds two static, non-final integer identifiers for charger drawables.
 */
package se.evrivik.lib.ev_charger;

public abstract class ChargerDrawableIds {
    public static int CHARGER_ICON_ID = 2131099831;
    public static int CHARGER_ICON_ALT_ID = 2131099860;
}
