package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Factory for creating thread pools using a specific strategy, depending on the implementation.
 */
public interface ExecutorFactory {

    /**
     * Creates a new scheduled executor service.
     *
     * @param corePoolSize The core pool size.
     * @param threadFactory The thread factory to use for creating threads.
     * @param priority The thread priority.
     * @return The new {@link ScheduledExecutorService} instance.
     */
    ScheduledExecutorService newScheduledExecutor(
            int corePoolSize,
            ThreadFactory threadFactory,
            int priority
    );

    /**
     * Creates a new executor service with the provided thread and strategy.
     *
     * @param threadFactory The thread factory to use for creating threads.
     * @param strategy The execution strategy.
     * @return The new {@link ExecutorService} instance.
     */
    ExecutorService newExecutor(
            ThreadFactory threadFactory,
            int strategy
    );

}
