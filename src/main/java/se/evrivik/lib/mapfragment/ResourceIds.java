/*
 * Table of string resource ids, mostly copies of R.string ids, plus a block of plain integer
 * literals. Every field is public static and not final, so the R.string values are read when the
 * class initialises and any code can overwrite them. Because they are not compile-time constants,
 * they cannot serve as switch case labels. The class is abstract and holds only static fields, so
 * it is used without instances.
 */
package se.evrivik.lib.mapfragment;

public abstract
class ResourceIds
{
    /**
     * Each field in this run copies the id of the R.string resource with the same name; look the
     * resource up under that name to find its text.
     */
    public static int goToListText = R.string.goToListText;
    public static int zipCodeRequiredMessage = R.string.zipCodeRequiredMessage;
    public static int zipCodeHint = R.string.zipCodeHint;
    public static int widget_view_tag = R.string.widget_view_tag;
    public static int vibrateTitle = R.string.vibrateTitle;
    public static int validationTitle = R.string.validationTitle;
    public static int silentRingtoneName = R.string.silentRingtoneName;
    public static int ringtoneSummaryFormat = R.string.ringtoneSummaryFormat;
    /**
     * These three fields keep their short names but still point at the R.string entries with
     * identical names.
     */
    public static int resIdT1 = R.string.resIdT1;
    public static int resIdS1 = R.string.resIdS1;
    public static int resIdF = R.string.resIdF;
    /**
     * The six counts are separate resources, listed from 6 down to 1.
     */
    public static int problemCount6 = R.string.problemCount6;
    public static int problemCount5 = R.string.problemCount5;
    public static int problemCount4 = R.string.problemCount4;
    public static int problemCount3 = R.string.problemCount3;
    public static int problemCount2 = R.string.problemCount2;
    public static int problemCount1 = R.string.problemCount1;
    public static int phoneInvalidMessage = R.string.phoneInvalidMessage;
    public static int phoneHint = R.string.phoneHint;
    public static int phoneFeedbackLabel = R.string.phoneFeedbackLabel;
    public static int okButton = R.string.okButton;
    public static int noneFeedbackLabel = R.string.noneFeedbackLabel;
    public static int nameRequiredMessage = R.string.nameRequiredMessage;
    public static int nameHint = R.string.nameHint;
    public static int msgListUrl = R.string.msgListUrl;
    public static int mailFeedbackLabel = R.string.mailFeedbackLabel;
    public static int fileProviderSuffix = R.string.fileProviderSuffix;
    public static int feedbackHint = R.string.feedbackHint;
    public static int emailInvalidMessage = R.string.emailInvalidMessage;
    public static int emailHint = R.string.emailHint;
    public static int emailFeedbackLabel = R.string.emailFeedbackLabel;
    public static int defaultRingtoneName = R.string.defaultRingtoneName;
    public static int cityRequiredMessage = R.string.cityRequiredMessage;
    public static int cityHint = R.string.cityHint;
    public static int authLoggedOutTitle = R.string.authLoggedOutTitle;
    public static int authLoggedInTitle = R.string.authLoggedInTitle;
    public static int addressRequiredMessage = R.string.addressRequiredMessage;
    public static int addressHint = R.string.addressHint;
    /**
     * Plain literals with no link to R: if the resource table is regenerated, these values stay as
     * written, while the R.string fields above follow the new ids.
     */
    public static
    int
            ID_7F1200A6 = 2131886246,
            ID_7F12023A = 2131886650,
            ID_7F1202AA = 2131886762,
            ID_7F1203FC = 2131887100,
            ID_7F120461 = 2131887201,

            ID_7F1200A7 = 2131886247,
            ID_7F120263 = 2131886691,
            ID_7F1202AB = 2131886763,
            ID_7F1203FE = 2131887102,
            ID_7F120462 = 2131887202,

            ID_7F1200AF = 2131886255,
            ID_7F120264 = 2131886692,
            ID_7F1202AC = 2131886764,
            ID_7F1203FF = 2131887103,
            ID_7F120463 = 2131887203,

            ID_7F1200B0 = 2131886256,
            ID_7F120265 = 2131886693,
            ID_7F1202AD = 2131886765,
            ID_7F120400 = 2131887104,
            ID_7F120464 = 2131887204,

            ID_7F1200B2 = 2131886258,
            ID_7F120266 = 2131886694,
            ID_7F1202AE = 2131886766,
            ID_7F120401 = 2131887105,
            ID_7F120466 = 2131887206,

            ID_7F1200B3 = 2131886259,
            ID_7F120267 = 2131886695,
            ID_7F1202AF = 2131886767,
            ID_7F120402 = 2131887106,
            ID_7F120468 = 2131887208,

            ID_7F1200B7 = 2131886263,
            ID_7F120268 = 2131886696,
            ID_7F1202B2 = 2131886770,
            ID_7F120403 = 2131887107,
            ID_7F120469 = 2131887209,

            ID_7F1200B8 = 2131886264,
            ID_7F120269 = 2131886697,
            ID_7F1202B3 = 2131886771,
            ID_7F120404 = 2131887108,
            ID_7F120493 = 2131887251,

            ID_7F1200D5 = 2131886293,
            ID_7F12026A = 2131886698,
            ID_7F1202B4 = 2131886772,
            ID_7F120405 = 2131887109,
            ID_7F120495 = 2131887253,

            ID_7F1200D6 = 2131886294,
            ID_7F12026B = 2131886699,
            ID_7F1202B5 = 2131886773,
            ID_7F120406 = 2131887110,
            ID_7F120497 = 2131887255,

            ID_7F1200D8 = 2131886296,
            ID_7F12026C = 2131886700,
            ID_7F1202B6 = 2131886774,
            ID_7F120408 = 2131887112,
            ID_7F120499 = 2131887257,

            ID_7F1200D9 = 2131886297,
            ID_7F12026D = 2131886701,
            ID_7F1202B7 = 2131886775,
            ID_7F120409 = 2131887113,
            ID_7F12049A = 2131887258,

            ID_7F1200DA = 2131886298,
            ID_7F12026E = 2131886702,
            ID_7F1202B8 = 2131886776,
            ID_7F12040A = 2131887114,
            ID_7F12049B = 2131887259,

            ID_7F1200DB = 2131886299,
            ID_7F120271 = 2131886705,
            ID_7F1202BA = 2131886778,
            ID_7F12040B = 2131887115,
            ID_7F12049C = 2131887260,

            ID_7F1200DE = 2131886302,
            ID_7F120272 = 2131886706,
            ID_7F1202BB = 2131886779,
            ID_7F12040D = 2131887117,
            ID_7F12049D = 2131887261,

            ID_7F1200DF = 2131886303,
            ID_7F120273 = 2131886707,
            ID_7F1202BC = 2131886780,
            ID_7F12040E = 2131887118,
            ID_7F12049E = 2131887262,

            ID_7F1200E0 = 2131886304,
            ID_7F120275 = 2131886709,
            ID_7F1202BD = 2131886781,
            ID_7F12040F = 2131887119,
            ID_7F12049F = 2131887263,

            ID_7F1200E1 = 2131886305,
            ID_7F120276 = 2131886710,
            ID_7F1202BE = 2131886782,
            ID_7F120410 = 2131887120,
            ID_7F1204A0 = 2131887264,

            ID_7F1200E4 = 2131886308,
            ID_7F120278 = 2131886712,
            ID_7F1202C0 = 2131886784,
            ID_7F120411 = 2131887121,

            ID_7F1200E5 = 2131886309,
            ID_7F12027D = 2131886717,
            ID_7F1202C2 = 2131886786,
            ID_7F120412 = 2131887122,

            ID_7F1200E6 = 2131886310,
            ID_7F12027E = 2131886718,
            ID_7F1202C3 = 2131886787,
            ID_7F120413 = 2131887123,

            ID_7F1200E8 = 2131886312,
            ID_7F120281 = 2131886721,
            ID_7F1202C4 = 2131886788,
            ID_7F120414 = 2131887124,

            ID_7F1200EA = 2131886314,
            ID_7F120282 = 2131886722,
            ID_7F1202C5 = 2131886789,
            ID_7F120415 = 2131887125,

            ID_7F1200EC = 2131886316,
            ID_7F120284 = 2131886724,
            ID_7F1202C6 = 2131886790,
            ID_7F120416 = 2131887126,

            ID_7F1200ED = 2131886317,
            ID_7F120286 = 2131886726,
            ID_7F1202C7 = 2131886791,
            ID_7F120417 = 2131887127,

            ID_7F1200F0 = 2131886320,
            ID_7F120287 = 2131886727,
            ID_7F1202C8 = 2131886792,
            ID_7F120418 = 2131887128,

            ID_7F12001B = 2131886107,
            ID_7F1200FC = 2131886332,
            ID_7F120288 = 2131886728,
            ID_7F1202C9 = 2131886793,
            ID_7F120419 = 2131887129,

            ID_7F12001C = 2131886108,
            ID_7F120104 = 2131886340,
            ID_7F120289 = 2131886729,
            ID_7F1202CA = 2131886794,
            ID_7F12041C = 2131887132,

            ID_7F12001E = 2131886110,
            ID_7F120106 = 2131886342,
            ID_7F12028A = 2131886730,
            ID_7F1202D5 = 2131886805,
            ID_7F120422 = 2131887138,

            ID_7F120020 = 2131886112,
            ID_7F120108 = 2131886344,
            ID_7F12028B = 2131886731,
            ID_7F1202D7 = 2131886807,
            ID_7F120423 = 2131887139,

            ID_7F120021 = 2131886113,
            ID_7F120109 = 2131886345,
            ID_7F12028C = 2131886732,
            ID_7F1202DA = 2131886810,
            ID_7F120424 = 2131887140,

            ID_7F120029 = 2131886121,
            ID_7F12010C = 2131886348,
            ID_7F12028D = 2131886733,
            ID_7F1202DB = 2131886811,
            ID_7F12044B = 2131887179,

            ID_7F12002A = 2131886122,
            ID_7F12010D = 2131886349,
            ID_7F12028E = 2131886734,
            ID_7F1202DC = 2131886812,
            ID_7F12044C = 2131887180,

            ID_7F12002B = 2131886123,
            ID_7F12010F = 2131886351,
            ID_7F12028F = 2131886735,
            ID_7F1202DD = 2131886813,
            ID_7F12044D = 2131887181,

            ID_7F12002C = 2131886124,
            ID_7F120110 = 2131886352,
            ID_7F120290 = 2131886736,
            ID_7F1202DE = 2131886814,
            ID_7F12044E = 2131887182,

            ID_7F120034 = 2131886132,
            ID_7F120112 = 2131886354,
            ID_7F120291 = 2131886737,
            ID_7F1202DF = 2131886815,
            ID_7F12044F = 2131887183,

            ID_7F120035 = 2131886133,
            ID_7F120116 = 2131886358,
            ID_7F120292 = 2131886738,
            ID_7F1202E0 = 2131886816,
            ID_7F120450 = 2131887184,

            ID_7F120036 = 2131886134,
            ID_7F120117 = 2131886359,
            ID_7F120293 = 2131886739,
            ID_7F1202E1 = 2131886817,
            ID_7F120451 = 2131887185,

            ID_7F12003A = 2131886138,
            ID_7F120120 = 2131886368,
            ID_7F120294 = 2131886740,
            ID_7F1202E2 = 2131886818,
            ID_7F120452 = 2131887186,

            ID_7F12003C = 2131886140,
            ID_7F120122 = 2131886370,
            ID_7F120296 = 2131886742,
            ID_7F1202E4 = 2131886820,
            ID_7F120453 = 2131887187,

            ID_7F12003D = 2131886141,
            ID_7F12012F = 2131886383,
            ID_7F12029C = 2131886748,
            ID_7F1202E5 = 2131886821,
            ID_7F120454 = 2131887188,

            ID_7F120084 = 2131886212,
            ID_7F120130 = 2131886384,
            ID_7F12029D = 2131886749,
            ID_7F120324 = 2131886884,
            ID_7F120455 = 2131887189,

            ID_7F120097 = 2131886231,
            ID_7F120131 = 2131886385,
            ID_7F12029E = 2131886750,
            ID_7F120325 = 2131886885,
            ID_7F120456 = 2131887190,

            ID_7F120098 = 2131886232,
            ID_7F120132 = 2131886386,
            ID_7F1202A0 = 2131886752,
            ID_7F120326 = 2131886886,
            ID_7F120457 = 2131887191,

            ID_7F120099 = 2131886233,
            ID_7F120133 = 2131886387,
            ID_7F1202A1 = 2131886753,
            ID_7F120327 = 2131886887,
            ID_7F120458 = 2131887192,

            ID_7F12009A = 2131886234,
            ID_7F120139 = 2131886393,
            ID_7F1202A2 = 2131886754,
            ID_7F120329 = 2131886889,
            ID_7F12045A = 2131887194,

            ID_7F12009B = 2131886235,
            ID_7F12013F = 2131886399,
            ID_7F1202A4 = 2131886756,
            ID_7F12032A = 2131886890,
            ID_7F12045B = 2131887195,

            ID_7F12009C = 2131886236,
            ID_7F120142 = 2131886402,
            ID_7F1202A5 = 2131886757,
            ID_7F120332 = 2131886898,
            ID_7F12045C = 2131887196,

            ID_7F12009D = 2131886237,
            ID_7F12014B = 2131886411,
            ID_7F1202A6 = 2131886758,
            ID_7F120333 = 2131886899,
            ID_7F12045D = 2131887197,

            ID_7F12009E = 2131886238,
            ID_7F12014D = 2131886413,
            ID_7F1202A7 = 2131886759,
            ID_7F12033F = 2131886911,
            ID_7F12045E = 2131887198,

            ID_7F12009F = 2131886239,
            ID_7F120225 = 2131886629,
            ID_7F1202A8 = 2131886760,
            ID_7F120340 = 2131886912,
            ID_7F12045F = 2131887199,

            ID_7F1200A1 = 2131886241,
            ID_7F12022D = 2131886637,
            ID_7F1202A9 = 2131886761,
            ID_7F1203FA = 2131887098,
            ID_7F120460 = 2131887200;
    /**
     * From here the fields again copy R.string ids of the same name, with exceptions only in the
     * run marked below.
     */
    public static int openingHoursRange = R.string.openingHoursRange;
    public static int openingHoursClosed = R.string.openingHoursClosed;
    public static int openingHoursLoading = R.string.openingHoursLoading;
    public static int openingHoursEmpty = R.string.openingHoursEmpty;
    public static int openingHoursUrl = R.string.openingHoursUrl;
    public static int serverBaseUrl = R.string.serverBaseUrl;
    public static int companyName = R.string.companyName;
    public static int pluginListUri = R.string.pluginListUri;
    public static int connectivityHost = R.string.connectivityHost;
    public static int closeMenuDescription = R.string.closeMenuDescription;
    public static int openMenuDescription = R.string.openMenuDescription;
    public static int intent_scheme = R.string.intent_scheme;
    public static int loadingPluginsText = R.string.loadingPluginsText;
    public static int negativeButtonText = R.string.negativeButtonText;
    public static int positiveButtonText = R.string.positiveButtonText;
    public static int noPluginsText = R.string.noPluginsText;
    public static int pluginLaunchFailed = R.string.pluginLaunchFailed;
    public static int rationaleMessage = R.string.rationaleMessage;
    public static int rationaleTitle = R.string.rationaleTitle;
    public static int registrationFailedText = R.string.registrationFailedText;
    public static int serverChangedText = R.string.serverChangedText;
    public static int categoryUriFormat = R.string.categoryUriFormat;
    public static int emptyText = R.string.emptyText;
    public static int aboutTitle = R.string.aboutTitle;
    public static int appInfo = R.string.appInfo;
    public static int appName = R.string.appName;
    public static int badgeMessage = R.string.badgeMessage;
    public static int badgeTitle = R.string.badgeTitle;
    public static int cancel = R.string.cancel;
    public static int changeServerNameFormat = R.string.changeServerNameFormat;
    public static int defaultHeaderText = R.string.defaultHeaderText;
    public static int delete = R.string.delete;
    public static int disabled = R.string.disabled;
    public static int enabled = R.string.enabled;
    public static int externalLinkMessage = R.string.externalLinkMessage;
    public static int externalLinkTitle = R.string.externalLinkTitle;
    public static int fcmLibraryName = R.string.fcmLibraryName;
    public static int fcmVersionFormat = R.string.fcmVersionFormat;
    public static int feedbackTitle = R.string.feedbackTitle;
    public static int hasArguments = R.string.hasArguments;
    public static int headerTitle = R.string.headerTitle;
    public static int idStateCleared = R.string.idStateCleared;
    public static int language = R.string.language;
    public static int liveServerUrl = R.string.liveServerUrl;
    public static int loadingText = R.string.loadingText;
    public static int localeFormat = R.string.localeFormat;
    public static int logSendFailed = R.string.logSendFailed;
    public static int logSent = R.string.logSent;
    public static int logsTitle = R.string.logsTitle;
    public static int messageDetailsTitle = R.string.messageDetailsTitle;
    public static int messageNotFound = R.string.messageNotFound;
    public static int messagePushTitle = R.string.messagePushTitle;
    public static int noFeedsText = R.string.noFeedsText;
    public static int noMessageGroupsText = R.string.noMessageGroupsText;
    public static int noMessagesText = R.string.noMessagesText;
    public static int ok = R.string.ok;
    public static int openLink = R.string.openLink;
    public static int pluginCountFormat = R.string.pluginCountFormat;
    public static int pluginTypeAuth = R.string.pluginTypeAuth;
    public static int pluginTypeExternal = R.string.pluginTypeExternal;
    public static int pluginTypeInternal = R.string.pluginTypeInternal;
    public static int pluginTypeOther = R.string.pluginTypeOther;
    public static int pluginTypeWebApp = R.string.pluginTypeWebApp;
    public static int privacyTitle = R.string.privacyTitle;
    public static int prodServerName = R.string.prodServerName;
    public static int statistics_report_url = R.string.statistics_report_url;
    public static int supportTitle = R.string.supportTitle;
    public static int switchToLiveServer = R.string.switchToLiveServer;
    public static int switchToTestServer = R.string.switchToTestServer;
    public static int taskQueueFormat = R.string.taskQueueFormat;
    public static int termsTitle = R.string.termsTitle;
    public static int testServerName = R.string.testServerName;
    public static int testServerUrl = R.string.testServerUrl;
    public static int versionFormat = R.string.versionFormat;
    /**
     * These field names do not match the resources they hold, for example resIdLowerO1 holds
     * categoryMapCategoriesUrl, and likewise for the next six; to find where a resource is used,
     * search for the R.string name on the right.
     */
    public static int resIdLowerO1 = R.string.categoryMapCategoriesUrl;
    public static int resIdF1 = R.string.categoryLocationsUrl;
    public static int resIdLowerO = R.string.categoryLocationSnippet;
    public static int resIdD1 = R.string.categoryInformationUrl;
    public static int resIdLowerN1 = R.string.categoryFeaturedUrl;
    public static int resIdLowerV1 = R.string.categoryContentsUrl;
    public static int resIdLowerN = R.string.categoryContentsEmpty;
    /**
     * Same-name copies again, covering the account, login and contact texts through to the end of
     * the class.
     */
    public static int noAccountsText = R.string.noAccountsText;
    public static int notLoggedInText = R.string.notLoggedInText;
    public static int authReportFailed = R.string.authReportFailed;
    public static int authReportUrl = R.string.authReportUrl;
    public static int auth_test_title = R.string.auth_test_title;
    public static int auth_test_connectivity_message = R.string.auth_test_connectivity_message;
    public static int auth_test_status_message = R.string.auth_test_status_message;
    public static int auth_test_default_connectivity = R.string.auth_test_default_connectivity;
    public static int auth_test_no_connectivity = R.string.auth_test_no_connectivity;
    public static int auth_test_server_error = R.string.auth_test_server_error;
    public static int auth_test_unreachable = R.string.auth_test_unreachable;
    public static int auth_test_unauthorized = R.string.auth_test_unauthorized;
    public static int callPhone = R.string.callPhone;
    public static int contactDialogTitle = R.string.contactDialogTitle;
    public static int contactDialogTitleChoose = R.string.contactDialogTitleChoose;
    public static int loginCancelled = R.string.loginCancelled;
    public static int loginError = R.string.loginError;
    public static int loginHeader = R.string.loginHeader;
    public static int loginInvalidCredentials = R.string.loginInvalidCredentials;
    public static int loginNoConnection = R.string.loginNoConnection;
    public static int loginPluginMissing = R.string.loginPluginMissing;
    public static int loginProgress = R.string.loginProgress;
    public static int loginServerError = R.string.loginServerError;
    public static int loginTitle = R.string.loginTitle;
    public static int logoutCheckBoxLabel = R.string.logoutCheckBoxLabel;
    public static int logoutError = R.string.logoutError;
    public static int logoutProgress = R.string.logoutProgress;
    public static int logoutTitle = R.string.logoutTitle;
    public static int mfrLoginTitle = R.string.mfrLoginTitle;
    public static int noEmailApp = R.string.noEmailApp;
    public static int noPhoneApp = R.string.noPhoneApp;
    public static int phoneHoursFormat = R.string.phoneHoursFormat;
    public static int registerLabel = R.string.registerLabel;
    public static int registerLink = R.string.registerLink;
    public static int registerPluginMissing = R.string.registerPluginMissing;
    public static int registerPrompt = R.string.registerPrompt;
    public static int registerPromptLink = R.string.registerPromptLink;
    public static int rememberLabel = R.string.rememberLabel;
    public static int sendEmail = R.string.sendEmail;
    public static int contactsUrl = R.string.contactsUrl;
    public static int contactsEmpty = R.string.contactsEmpty;
    public static int contactsLoading = R.string.contactsLoading;
}
