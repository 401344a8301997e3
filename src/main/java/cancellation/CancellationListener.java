package cancellation;

/**
 * Called once when the token it is added to is cancelled.
 */
public interface CancellationListener {
    void onCancelled();
}
