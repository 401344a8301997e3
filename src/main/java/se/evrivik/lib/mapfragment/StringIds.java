package se.evrivik.lib.mapfragment;

/** Resource ids (string) read by name in se.evrivik.lib.mapfragment; they point at the generated R. */
public abstract class StringIds {
    public static int settingsToastText = R.string.settingsToastText;
    public static int settingsDialogTitle = R.string.settingsDialogTitle;
    public static int settingsDialogPositive = R.string.settingsDialogPositive;
    public static int settingsDialogMessage = R.string.settingsDialogMessage;
    public static int server_config_message = R.string.server_config_message;
    public static int server_config = R.string.server_config;
    public static int rationaleDialogTitle = R.string.rationaleDialogTitle;
    public static int rationaleDialogPositive = R.string.rationaleDialogPositive;
    public static int rationaleDialogMessage = R.string.rationaleDialogMessage;
    public static int plugin_info_description = R.string.plugin_info_description;
    public static int ok = R.string.ok;
    public static int itemDescription = R.string.itemDescription;
    public static int indicator_description = R.string.indicator_description;
    public static int emptyFavoritesText = R.string.emptyFavoritesText;
    public static int cancel = R.string.cancel;
    public static int build_date_version = R.string.build_date_version;
    public static int build_date = R.string.build_date;
    public static int app_name = R.string.app_name;
    public static int about_default_text = R.string.about_default_text;
    public static int about_app_version = R.string.about_app_version;
    public static int url_register = R.string.url_register;
    public static int url_sync = R.string.url_sync;
    public static int url_unregister = R.string.url_unregister;
    public static int url_params = R.string.url_params;
    public static int custom_field_required = R.string.custom_field_required;
}
