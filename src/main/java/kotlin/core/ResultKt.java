/*
 * Creates and unwraps failure markers. throwOnFailure turns a Failure back into its exception and
 * returns normally for any other value.
 */
package kotlin.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultKt {

    /**
     * Wraps the exception in a [Result.Failure] marker.
     */
    public static final Object createFailure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    /**
     * Throws the wrapped exception if the result is a failure.
     */
    public static final void throwOnFailure(Object result) {
        try {
            if (result instanceof Result.Failure) {
                throw ((Result.Failure) result).exception;
            }
        } catch (Throwable throwable) {
            // The catch receives exactly the exception thrown above, and rethrow sends it on
            // unchanged, whether checked or not, without a throws clause.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        // T is erased, so the cast does nothing at runtime and the original throwable is thrown as
        // is; the RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) exception;
    }
}
