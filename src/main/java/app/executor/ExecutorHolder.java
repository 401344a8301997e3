package app.executor;

/**
 * Holder for a default ExecutorFactory.
 */
public abstract class ExecutorHolder {
    private static final ExecutorFactory DEFAULT_FACTORY = new DefaultExecutorFactory();
    private static volatile ExecutorFactory defaultFactory = DEFAULT_FACTORY;

    /**
     * Method to return the default factory instance.
     *
     * @return The default factory instance.
     */
    public static ExecutorFactory getDefaultFactory() {
        return defaultFactory;
    }

}
