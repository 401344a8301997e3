/*
 * Holds one static, non-final integer identifier for a charger layout.
 */
package se.evrivik.lib.ev_charger;

public abstract class ChargerLayoutIds {
    public static int CHARGER_LAYOUT_ID = 2130903042;
}
