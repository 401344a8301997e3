package app.launch;

/**
 * Mode in which a plugin is launched.
 */
public enum LaunchMode {
    AUTH,

    EXTERNAL,

    WEB_APP,

    INTERNAL
}
