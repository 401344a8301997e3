package app.auth;

/**
 * Reference from a plugin to an auth plugin that must be logged in before the plugin is launched,
 * optionally requiring an external identifier of the logged in user.
 */
public class AuthPluginInfo {
    private final String pluginId;
    private final String externalIdentifier;

    public AuthPluginInfo(String pluginId, String externalIdentifier) {
        this.pluginId = pluginId;
        this.externalIdentifier = externalIdentifier;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getExternalIdentifier() {
        return externalIdentifier;
    }

    @Override
    public String toString() {
        return pluginId + (externalIdentifier != null ? "/" + externalIdentifier : "");
    }
}
