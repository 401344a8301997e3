package app.auth;

/**
 * Credentials that can be saved by {@link AuthPrefs}.
 */
public interface CredentialStore {
    /**
     * @param remember True if the user asked to remember the credentials.
     * @return The credentials as a string, or null if there is nothing to store.
     */
    String serialize(boolean remember);

    void deserialize(String data);
}
