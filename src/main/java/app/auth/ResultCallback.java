package app.auth;

/**
 * Callback with a single outcome: either success or failure, without details.
 */
public interface ResultCallback {
    void onSuccess();

    void onFailure();
}
