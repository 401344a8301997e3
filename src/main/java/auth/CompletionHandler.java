package auth;

/**
 * Callback for the end of an authentication that was started to launch a plugin.
 */
public interface CompletionHandler {
    void onSuccess();

    void onCancel();
}
