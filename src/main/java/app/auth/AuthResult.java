package app.auth;

/**
 * Result of a login, logout or refresh of an auth plugin.
 */
public enum AuthResult {
    LOGGED_IN,
    LOGGED_OUT,
    CANCELLED,
    INVALID_CREDENTIALS,
    SERVER_ERROR
}
