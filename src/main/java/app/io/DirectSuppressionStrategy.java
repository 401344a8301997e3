/*
 * Delegates to Throwable.addSuppressed, so the JDK's own checks and storage apply.
 */
package app.io;

final class DirectSuppressionStrategy extends SuppressionStrategy {
    @Override
    public final void addSuppressed(Throwable thrown, Throwable suppressed) {
        thrown.addSuppressed(suppressed);
    }
}
