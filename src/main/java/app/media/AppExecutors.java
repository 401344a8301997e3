/*
 * Provides two shared executors: a cached thread pool for background work, and a main-thread
 * executor that runs a task inline when already on the main looper's thread and posts it
 * otherwise. BlockingExecutor adds executeAndWait, which blocks the caller until the task ends and
 * rethrows any failure wrapped in a RuntimeException.
 */
package app.media;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AppExecutors
{
    public static class MainThreadExecutor extends BlockingExecutor
    {
        private final Handler handler = new Handler(Looper.getMainLooper());

        private boolean isMainThread()
        {
            return handler.getLooper().isCurrentThread();
        }

        public void execute(Runnable runnable)
        {
            // Running inline lets executeAndWait be called from the main thread; a posted task
            // could never run there while the main thread blocks on the latch.
            if ( isMainThread() )
                runnable.run();
            else
                handler.post(runnable);
        }
    }

    public static abstract class BlockingExecutor implements Executor
    {
        public void executeAndWait(Runnable runnable)
        {
            final AtomicReference error = new AtomicReference();
            final CountDownLatch latch = new CountDownLatch(1);
            execute(new Runnable() {
                public void run()
                {
                    try {
                        runnable.run();
                    } catch ( Exception ex ) {
                        error.set(ex);
                    } finally {
                        latch.countDown();
                    }
                }

            });
            try {
                latch.await();
            } catch ( InterruptedException ex ) {
                throw new RuntimeException(ex);
            }
            Throwable t = (Throwable) error.get();
            if ( t != null )
                throw new RuntimeException(t);
            else
                return;
        }
    }

    public static final Executor backgroundExecutor =  Executors.newCachedThreadPool();
    public static final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

}
