package app.io;

abstract class SuppressionStrategy {
    public abstract void addSuppressed(Throwable thrown, Throwable suppressed);
}
