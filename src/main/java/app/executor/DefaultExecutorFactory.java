package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The default implementation of {@link ExecutorFactory}.
 */
final class DefaultExecutorFactory implements ExecutorFactory {

    @Override
    public final ScheduledExecutorService newScheduledExecutor(
            int corePoolSize,
            ThreadFactory threadFactory,
            int priority
    ) {
        return Executors.unconfigurableScheduledExecutorService(
                Executors.newScheduledThreadPool(corePoolSize, threadFactory)
        );
    }

    /**
     * Creates a new executor service that dynamically creates and releases threads as required,
     * using at most one thread.
     *
     * @param threadFactory The thread factory to use for creating threads.
     * @param priority Not used.
     * @return An instance of {@link ExecutorService} that wraps a concrete executor service.
     */
    @Override
    public final ExecutorService newExecutor(
            ThreadFactory threadFactory,
            int priority
    ) {
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                /* corePoolSize= */ 1,
                /* maximumPoolSize= */ 1,
                /* keepAliveTime= */ 60L,
                /* unit= */ TimeUnit.SECONDS,
                /* workQueue= */ new LinkedBlockingQueue<>(),
                /* threadFactory= */ threadFactory
        );
        // ensures unused threads can be disposed
        executor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(executor);
    }

}
