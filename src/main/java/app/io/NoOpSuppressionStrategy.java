/*
 * Discards every suppressed exception; nothing is recorded or thrown.
 */
package app.io;

final class NoOpSuppressionStrategy extends SuppressionStrategy {
    @Override
    public final void addSuppressed(Throwable thrown, Throwable suppressed) {
    }
}
