/*
 * Exposes the charger view ids as public static, non-final ints copied from R.id when the class
 * initialises. Every field is named after its id minus the charger_ prefix, except the fields
 * whose names begin with viewId.
 */
package se.evrivik.lib.ev_charger;

public abstract class ViewIds {

    /**
     * Because the fields are not final, reassigning one changes the id every later reader uses.
     */
    public static int addButton = R.id.charger_addButton;

    public static int brandText = R.id.charger_brandText;

    public static int canSetMaxCurrentText = R.id.charger_canSetMaxCurrentText;

    public static int canStartText = R.id.charger_canStartText;

    public static int canStopText = R.id.charger_canStopText;

    public static int chargeButton = R.id.charger_chargeButton;

    public static int chargeContainer = R.id.charger_chargeContainer;

    public static int chargeIcon = R.id.charger_chargeIcon;

    public static int chargeRateText = R.id.charger_chargeRateText;

    public static int chargingText = R.id.charger_chargingText;

    public static int chartContainer = R.id.charger_chartContainer;

    public static int confirmButton = R.id.charger_confirmButton;

    public static int connectedView = R.id.charger_connectedView;

    public static int content = R.id.charger_content;

    public static int description = R.id.charger_description;

    public static int durationButton = R.id.charger_durationButton;

    public static int durationText = R.id.charger_durationText;

    public static int emptyView = R.id.charger_emptyView;

    public static int enabledToggle = R.id.charger_enabledToggle;

    public static int endDateButton = R.id.charger_endDateButton;

    public static int endDateText = R.id.charger_endDateText;

    public static int endTime = R.id.charger_endTime;

    public static int energyText = R.id.charger_energyText;

    public static int fragmentContainer = R.id.charger_fragmentContainer;

    /**
     * The weekday ids are spread alphabetically through the class: friday here, then monday,
     * saturday, sunday, thursday, tuesday and wednesday below.
     */
    public static int friday = R.id.charger_friday;

    public static int icon = R.id.charger_icon;

    public static int iconGroup = R.id.charger_iconGroup;

    public static int infoButton = R.id.charger_infoButton;

    public static int introPageText = R.id.charger_introPageText;

    public static int itemContainer = R.id.charger_itemContainer;

    public static int itemDays = R.id.charger_itemDays;

    public static int itemList = R.id.charger_itemList;

    public static int itemSubtitle = R.id.charger_itemSubtitle;

    public static int itemTimes = R.id.charger_itemTimes;

    public static int itemTitle = R.id.charger_itemTitle;

    public static int linkButton = R.id.charger_linkButton;

    public static int linkContent = R.id.charger_linkContent;

    public static int maxCurrentText = R.id.charger_maxCurrentText;

    public static int modelText = R.id.charger_modelText;

    public static int monday = R.id.charger_monday;

    public static int noItemsText = R.id.charger_noItemsText;

    public static int noteText = R.id.charger_noteText;

    public static int openPluginButton = R.id.charger_openPluginButton;

    public static int pluggedInText = R.id.charger_pluggedInText;

    public static int primaryContainer = R.id.charger_primaryContainer;

    /**
     * Seven separate progress ids follow: progress, progressBar, progressContainer,
     * progressIndicator, progressLayout, progressMessage and progressView.
     */
    public static int progress = R.id.charger_progress;

    public static int progressBar = R.id.charger_progressBar;

    public static int progressContainer = R.id.charger_progressContainer;

    public static int progressIndicator = R.id.charger_progressIndicator;

    public static int progressLayout = R.id.charger_progressLayout;

    public static int progressMessage = R.id.charger_progressMessage;

    public static int progressView = R.id.charger_progressView;

    public static int reachableText = R.id.charger_reachableText;

    public static int saturday = R.id.charger_saturday;

    public static int saveButton = R.id.charger_saveButton;

    public static int scheduleList = R.id.charger_scheduleList;

    public static int scheduleSummaryText = R.id.charger_scheduleSummaryText;

    public static int scheduleText = R.id.charger_scheduleText;

    public static int secondaryContainer = R.id.charger_secondaryContainer;

    public static int sessionName = R.id.charger_sessionName;

    public static int settingContainer = R.id.charger_settingContainer;

    public static int settingsButton = R.id.charger_settingsButton;

    /**
     * Start date and end date each have a Button and a Text id. Start time has startTime,
     * startTimeButton and startTimeText, stop time has only stopTimeButton, and endTime stands
     * alone.
     */
    public static int startDateButton = R.id.charger_startDateButton;

    public static int startDateText = R.id.charger_startDateText;

    public static int startTime = R.id.charger_startTime;

    public static int startTimeButton = R.id.charger_startTimeButton;

    public static int startTimeText = R.id.charger_startTimeText;

    public static int statusCodeText = R.id.charger_statusCodeText;

    public static int statusContainer = R.id.charger_statusContainer;

    public static int statusIcon = R.id.charger_statusIcon;

    public static int statusText = R.id.charger_statusText;

    public static int stopButton = R.id.charger_stopButton;

    public static int stopTimeButton = R.id.charger_stopTimeButton;

    public static int subtitleText = R.id.charger_subtitleText;

    public static int sunday = R.id.charger_sunday;

    public static int tabStrip = R.id.charger_tabStrip;

    public static int thursday = R.id.charger_thursday;

    /**
     * title and titleText are two distinct ids.
     */
    public static int title = R.id.charger_title;

    public static int titleText = R.id.charger_titleText;

    public static int tuesday = R.id.charger_tuesday;

    /**
     * The names of the viewId-prefixed fields do not reflect their targets, so find them by
     * resource id, e.g. charger_refreshButton is viewIdK and charger_stationList is viewIdLowerF0.
     */
    public static int viewIdF = R.id.charger_settingsPanel;

    public static int viewIdK = R.id.charger_refreshButton;

    public static int viewIdL0 = R.id.charger_actionButton;

    public static int viewIdLowerC0 = R.id.charger_stationIcon;

    public static int viewIdLowerD0 = R.id.charger_stationTitle;

    public static int viewIdLowerF0 = R.id.charger_stationList;

    public static int viewIdLowerI = R.id.charger_chargerName;

    public static int viewIdLowerL = R.id.charger_listContainer;

    public static int viewIdLowerV0 = R.id.charger_settingsHolder;

    public static int viewIdLowerX0 = R.id.charger_host2Container;

    public static int viewIdLowerZ = R.id.charger_overviewStatus;

    public static int viewIdM = R.id.charger_activityIndicator;

    public static int viewIdT = R.id.charger_stationContainer;

    public static int viewPager = R.id.charger_viewPager;

    public static int wednesday = R.id.charger_wednesday;

    public static int yearText = R.id.charger_yearText;
}
