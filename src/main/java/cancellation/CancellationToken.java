package cancellation;

import java.util.ArrayList;
import java.util.List;

/**
 * Read side of a {@link CancellationSource}: tells whether the source was cancelled and notifies
 * listeners when it is.
 */
public class CancellationToken {
    private final List<CancellationListener> listeners = new ArrayList<>();
    private boolean cancelled;

    CancellationToken() {
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public void addListener(CancellationListener listener) {
        synchronized (this) {
            if (!cancelled) {
                listeners.add(listener);
                return;
            }
        }
        listener.onCancelled();
    }

    void cancel() {
        List<CancellationListener> copy;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            copy = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (CancellationListener listener : copy) {
            listener.onCancelled();
        }
    }
}
