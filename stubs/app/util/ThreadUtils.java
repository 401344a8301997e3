/*
 * Stand-in for the chart library's thread helpers (the library is served by no registry), written
 * from app/ui/layout/RotatableLayout and ChildChangeListener.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class ThreadUtils
{
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs {@code task} now when on the UI thread, else posts it to the UI thread. */
    public static void runOnUiThread(Runnable task)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
            task.run();
        else
            MAIN.post(task);
    }

    /** Lays out and redraws a view. */
    public static class ViewRefreshTask implements Runnable
    {
        private final View view;

        public ViewRefreshTask(View view)
        {
            this.view = view;
        }

        @Override
        public void run()
        {
            view.requestLayout();
            view.invalidate();
        }
    }
}
