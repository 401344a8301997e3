/*
 * Exposes the charger drawable resource ids as public static ints copied from R.drawable when the
 * class initialises; each field name is the resource name without its charger_ prefix,
 * camel-cased.
 */
package se.evrivik.lib.ev_charger;

public abstract class DrawableIds {

    /**
     * The fields are not final, so they are not compile-time constants, and any code can reassign
     * one for every later reader.
     */
    public static int cardWarning = R.drawable.charger_card_warning;

    public static int chargingIcon = R.drawable.charger_charging_icon;

    public static int confirmPageIcon = R.drawable.charger_confirm_page_icon;

    public static int disabledIcon = R.drawable.charger_disabled_icon;

    public static int fallbackIcon = R.drawable.charger_fallback_icon;

    public static int introPageIcon = R.drawable.charger_intro_page_icon;

    public static int listDivider = R.drawable.charger_list_divider;

    public static int notChargingIcon = R.drawable.charger_not_charging_icon;

    public static int pausedIcon = R.drawable.charger_paused_icon;

    public static int placeholderIcon = R.drawable.charger_placeholder_icon;

    public static int stateCharging = R.drawable.charger_state_charging;

    public static int stateStopped = R.drawable.charger_state_stopped;

    public static int stateUnknown = R.drawable.charger_state_unknown;

    public static int stateUnplugged = R.drawable.charger_state_unplugged;
}
