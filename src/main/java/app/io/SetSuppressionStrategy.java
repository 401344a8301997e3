/*
 * Records suppressed exceptions in a side store keyed by the thrown instance, rejecting
 * self-suppression; duplicates are appended again.
 */
package app.io;

final class SetSuppressionStrategy extends SuppressionStrategy {
    private final SuppressedExceptionStore store = new SuppressedExceptionStore();

    @Override
    public final void addSuppressed(Throwable thrown, Throwable suppressed) {
        if (suppressed == thrown) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }
        store.suppressedFor(thrown, true).add(suppressed);
    }
}
