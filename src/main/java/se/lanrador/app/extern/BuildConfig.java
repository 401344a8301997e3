package se.lanrador.app.extern;

/**
 * Build constants of the app. MfrApplication reads LIBRARIES (shown by the about and debug
 * screens, "name:version") and VERSION_NAME_SUFFIX (added to the version name) by reflection.
 */
public final class BuildConfig {
    public static final String VERSION_NAME_SUFFIX = "";
    public static final String[] LIBRARIES = {
            "AndroidX AppCompat:1.3.1",
            "AndroidX Fragment:1.3.6",
            "AndroidX Core:1.5.0",
            "AndroidX Lifecycle:2.3.1",
            "AndroidX RecyclerView:1.2.1",
            "Material Components:1.4.0",
            "Play services Maps:18.0.2",
            "Play services Location:21.0.1",
            "Firebase Messaging:22.0.0",
            "Markwon:4.6.2",
            "Eclipse Paho MQTT:1.2.5",
            "ZXing:3.5.4",
    };
}
