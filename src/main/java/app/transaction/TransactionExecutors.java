/*
 * Provides one shared executor, INSTANCE, whose execute hands every task to a single worker thread
 * from Executors.newSingleThreadExecutor, so tasks given to it run one at a time in submission
 * order.
 */
package app.transaction;

import app.media.AppExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

abstract class TransactionExecutors extends AppExecutors
{
    static final SingleThreadExecutor INSTANCE = new SingleThreadExecutor();

    static class SingleThreadExecutor extends BlockingExecutor
    {
        private final Executor executor;

        private SingleThreadExecutor()
        {
            super();
            this.executor = Executors.newSingleThreadExecutor();
        }

        @Override
        public void execute(Runnable command)
        {
            executor.execute(command);
        }
    }
}
