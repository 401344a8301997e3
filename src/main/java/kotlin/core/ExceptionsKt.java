/*
 * Records one throwable as suppressed by another through the shared SuppressionStrategy, once both
 * arguments have passed the null checks.
 */
package kotlin.core;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.Intrinsics;

abstract class ExceptionsKt {

    /**
     * Adds the specified exception to the exceptions suppressed by the receiver,
     * unless both are the same instance.
     *
     * @param receiver the exception which suppressed [exception].
     * @param exception the exception to be added to suppressed exceptions of the receiver.
     */
    public static void addSuppressed(Throwable receiver, Throwable exception) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // The test is by identity, so a distinct exception that merely equals the receiver is
        // still recorded.
        if (receiver != exception) {
            PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(receiver, exception);
        }
    }
}
