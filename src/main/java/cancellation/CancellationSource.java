package cancellation;

/**
 * Owner side of a cancellation: cancel() marks its token cancelled and runs the token's listeners.
 */
public class CancellationSource {
    private final CancellationToken token = new CancellationToken();

    public CancellationToken getToken() {
        return token;
    }

    public void cancel() {
        token.cancel();
    }
}
