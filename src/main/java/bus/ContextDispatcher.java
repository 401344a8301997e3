package bus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs event deliveries on the main thread of the given context.
 */
public class ContextDispatcher {
    private final Handler handler;

    public ContextDispatcher(Context context) {
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Runs the delivery on the main thread; at once if called there.
     */
    public void dispatch(Runnable delivery) {
        if (Looper.myLooper() == handler.getLooper()) {
            delivery.run();
        } else {
            handler.post(delivery);
        }
    }
}
