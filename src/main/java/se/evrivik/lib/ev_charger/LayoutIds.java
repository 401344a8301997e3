/*
 * Exposes the charger layout resource ids as public static, non-final ints copied from R.layout
 * when the class initialises.
 */
package se.evrivik.lib.ev_charger;

public abstract class LayoutIds {

    /**
     * Any code can reassign these fields, which changes the id for every later reader.
     */
    public static int chargerHost = R.layout.charger_host;

    public static int chargerSettings = R.layout.charger_settings;

    public static int chargerStatus = R.layout.charger_status;

    /**
     * Points at charger_wizard, not a layout named after the field.
     */
    public static int chargerTimeFragment = R.layout.charger_wizard;

    public static int chargingPluginFragment = R.layout.charger_plugin_panel;

    public static int chargingTimeFragment = R.layout.charger_time_fragment;

    public static int chargingTimes = R.layout.charger_times;

    public static int dateRangeFragment = R.layout.charger_date_range;

    public static int detailItem = R.layout.charger_detail_item;

    public static int evChargerProgress = R.layout.charger_ev_progress;

    public static int infoPage = R.layout.charger_info_page;

    /**
     * The layoutIdLower fields are easiest to find by resource name, e.g. charger_charger_row is
     * layoutIdLowerM.
     */
    public static int layoutIdLowerJ = R.layout.charger_station_list;

    public static int layoutIdLowerK = R.layout.charger_station_row;

    public static int layoutIdLowerM = R.layout.charger_charger_row;

    public static int layoutIdLowerN = R.layout.charger_overview;

    public static int layoutIdLowerO = R.layout.charger_host2;

    public static int linkState = R.layout.charger_link_state;

    public static int scheduleItem = R.layout.charger_schedule_item;

    public static int smartCharging = R.layout.charger_smart_charging;

    public static int smartChargingAlternate = R.layout.charger_smart_charging_alternate;

    public static int timePage = R.layout.charger_time_page;
}
