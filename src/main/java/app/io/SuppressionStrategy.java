package app.io;

public abstract class SuppressionStrategy {
    /** The strategy in use: the platform's own Throwable.addSuppressed. */
    public static final SuppressionStrategy strategy = new DirectSuppressionStrategy();

    public abstract void addSuppressed(Throwable thrown, Throwable suppressed);
}
