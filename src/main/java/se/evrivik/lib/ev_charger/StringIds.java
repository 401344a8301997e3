/*
 * Collects the charger string resource ids as public static ints copied from R.string when the
 * class initialises, so other code reaches them through this one class. Apart from stringIdT,
 * stringIdU and stringIdV, each field is named after its resource minus the charger_ prefix.
 */
package se.evrivik.lib.ev_charger;

/**
 * String resource ids.
 */
public abstract class StringIds {

    /**
     * The No and Yes fields come in pairs for can-set-max-current, can-start, can-stop, charging,
     * plugged-in and reachable.
     */
    public static int canSetMaxCurrentNo = R.string.charger_canSetMaxCurrentNo;

    public static int canSetMaxCurrentYes = R.string.charger_canSetMaxCurrentYes;

    public static int canStartNo = R.string.charger_canStartNo;

    public static int canStartYes = R.string.charger_canStartYes;

    public static int canStopNo = R.string.charger_canStopNo;

    public static int canStopYes = R.string.charger_canStopYes;

    /**
     * Not final, so these ids are not compile-time constants and cannot serve as switch case
     * labels.
     */
    public static int cancelPending = R.string.charger_cancelPending;

    public static int chargeRateFormat = R.string.charger_chargeRateFormat;

    public static int chargeStateUnknown = R.string.charger_chargeStateUnknown;

    public static int chargerBrandAndModel = R.string.charger_chargerBrandAndModel;

    public static int chargerNotReachable = R.string.charger_chargerNotReachable;

    public static int chargingNo = R.string.charger_chargingNo;

    public static int chargingPaused = R.string.charger_chargingPaused;

    public static int chargingPlannedAt = R.string.charger_chargingPlannedAt;

    public static int chargingStatus = R.string.charger_chargingStatus;

    public static int chargingUntil = R.string.charger_chargingUntil;

    public static int chargingYes = R.string.charger_chargingYes;

    /**
     * confirmPage and introPage each have a title and a description id; DrawableIds holds a
     * matching confirmPageIcon and introPageIcon.
     */
    public static int confirmPageDescription = R.string.charger_confirmPageDescription;

    public static int confirmPageTitle = R.string.charger_confirmPageTitle;

    /**
     * days_ago keeps its resource's snake_case, as do error_no_date_range, error_start_after_end,
     * statistic_summary and the today, tomorrow and yesterday at_time fields.
     */
    public static int days_ago = R.string.charger_days_ago;

    public static int disabledStatus = R.string.charger_disabledStatus;

    public static int durationLabel = R.string.charger_durationLabel;

    public static int endDateLabel = R.string.charger_endDateLabel;

    public static int energyFormat = R.string.charger_energyFormat;

    public static int energyUnit = R.string.charger_energyUnit;

    /**
     * errorMessage and errorTitle form a message and title pair, as do infoMessage with infoTitle
     * and rejectedMessage with rejectedTitle.
     */
    public static int errorMessage = R.string.charger_errorMessage;

    public static int errorTitle = R.string.charger_errorTitle;

    public static int error_no_date_range = R.string.charger_error_no_date_range;

    public static int error_start_after_end = R.string.charger_error_start_after_end;

    public static int failureTitle = R.string.charger_failureTitle;

    public static int infoMessage = R.string.charger_infoMessage;

    public static int infoTitle = R.string.charger_infoTitle;

    public static int introPageDescription = R.string.charger_introPageDescription;

    public static int introPageTitle = R.string.charger_introPageTitle;

    public static int loading = R.string.charger_loading;

    public static int maxCurrentFormat = R.string.charger_maxCurrentFormat;

    public static int noDuration = R.string.charger_noDuration;

    public static int noItems = R.string.charger_noItems;

    public static int noStartTime = R.string.charger_noStartTime;

    public static int noTime = R.string.charger_noTime;

    public static int notChargingStatus = R.string.charger_notChargingStatus;

    public static int ok = R.string.charger_ok;

    public static int pageTitleFormat = R.string.charger_pageTitleFormat;

    public static int pausedStatus = R.string.charger_pausedStatus;

    public static int pluggedInNo = R.string.charger_pluggedInNo;

    public static int pluggedInYes = R.string.charger_pluggedInYes;

    /**
     * The primary and secondary groups each have an info message, an info title and a title.
     */
    public static int primaryInfoMessage = R.string.charger_primaryInfoMessage;

    public static int primaryInfoTitle = R.string.charger_primaryInfoTitle;

    public static int primaryTitle = R.string.charger_primaryTitle;

    public static int reachableNo = R.string.charger_reachableNo;

    public static int reachableYes = R.string.charger_reachableYes;

    public static int rejectedMessage = R.string.charger_rejectedMessage;

    public static int rejectedTitle = R.string.charger_rejectedTitle;

    public static int scheduleSummaryFormat = R.string.charger_scheduleSummaryFormat;

    public static int secondaryInfoMessage = R.string.charger_secondaryInfoMessage;

    public static int secondaryInfoTitle = R.string.charger_secondaryInfoTitle;

    public static int secondaryTitle = R.string.charger_secondaryTitle;

    public static int smartChargingDisabled = R.string.charger_smartChargingDisabled;

    public static int startCharging = R.string.charger_startCharging;

    public static int startDateLabel = R.string.charger_startDateLabel;

    /**
     * Saved and SaveFailed ids exist for both the start time and the stop time.
     */
    public static int startTimeSaveFailed = R.string.charger_startTimeSaveFailed;

    public static int startTimeSaved = R.string.charger_startTimeSaved;

    public static int statistic_summary = R.string.charger_statistic_summary;

    public static int statusError = R.string.charger_statusError;

    public static int statusNotFound = R.string.charger_statusNotFound;

    public static int stopCharging = R.string.charger_stopCharging;

    public static int stopTimeSaveFailed = R.string.charger_stopTimeSaveFailed;

    public static int stopTimeSaved = R.string.charger_stopTimeSaved;

    /**
     * stringIdT, stringIdU and stringIdV are found by resource name, e.g. charger_overviewLoading
     * is stringIdV; the charger_brandModelRow held by stringIdT is a different resource from
     * chargerBrandAndModel above.
     */
    public static int stringIdT = R.string.charger_brandModelRow;

    public static int stringIdU = R.string.charger_overviewLoaded;

    public static int stringIdV = R.string.charger_overviewLoading;

    /**
     * Seven subtitle ids here and seven title ids below cover the same states: charging, fault,
     * initializing, no power, stopped, unknown and unplugged.
     */
    public static int subtitleCharging = R.string.charger_subtitleCharging;

    public static int subtitleFault = R.string.charger_subtitleFault;

    public static int subtitleInitializing = R.string.charger_subtitleInitializing;

    public static int subtitleNoPower = R.string.charger_subtitleNoPower;

    public static int subtitleStopped = R.string.charger_subtitleStopped;

    public static int subtitleUnknown = R.string.charger_subtitleUnknown;

    public static int subtitleUnplugged = R.string.charger_subtitleUnplugged;

    public static int timeRange = R.string.charger_timeRange;

    public static int titleCharging = R.string.charger_titleCharging;

    public static int titleFault = R.string.charger_titleFault;

    public static int titleInitializing = R.string.charger_titleInitializing;

    public static int titleNoPower = R.string.charger_titleNoPower;

    public static int titleStopped = R.string.charger_titleStopped;

    public static int titleUnknown = R.string.charger_titleUnknown;

    public static int titleUnplugged = R.string.charger_titleUnplugged;

    /**
     * today_at_time, tomorrow_at_time and yesterday_at_time sit together here, with days_ago
     * earlier in the class.
     */
    public static int today_at_time = R.string.charger_today_at_time;

    public static int tomorrow_at_time = R.string.charger_tomorrow_at_time;

    public static int valueUnknown = R.string.charger_valueUnknown;

    public static int vehicleNotPluggedIn = R.string.charger_vehicleNotPluggedIn;

    public static int yesterday_at_time = R.string.charger_yesterday_at_time;
}
