/*
 * Starts a coroutine by intercepting its continuation and resuming it once with Unit through the
 * cancellable dispatch path. The continuation is either one already built or one created from a
 * two-argument suspend function, a receiver and a completion. If starting throws, the failure is
 * first delivered to the completion continuation as a failed Result and then rethrown unchanged,
 * so the caller sees the exception both through the continuation and on its own stack.
 */
package app.coroutine;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStarter
{
    /**
     * Resumes the intercepted form of the first continuation, so its interceptor decides where it
     * runs, and passes no cancellation callback. Any throwable from interception or dispatch is
     * sent to the second continuation and then rethrown.
     */
    public static final void startCoroutine(
        Continuation startCoroutine,
        Continuation receiver
    )
    {
        try
        {
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(startCoroutine), Unit.INSTANCE, null);

        }
        catch (Throwable th)
        {
            resumeWithException(receiver, th);
        }
    }

    // Bit 4 of the mask selects the default (null) for onCancellation
    public static void startCoroutineCatchingDefault(
        Function2 startCoroutineCatching,
        Object receiver,
        Continuation completion,
        Function1 onCancellation,
        int i,
        Object obj
    )
    {
        // Parameter i is a mask of defaulted arguments. When it contains 4, the supplied
        // onCancellation is replaced, so a mask of 4 or 6 starts with no callback while 0 keeps
        // the given one.
        if ((i & 4) != 0)
            onCancellation = null;
        startCoroutineCatching(startCoroutineCatching, receiver, completion, onCancellation);
    }

    public static final void startCoroutineCatching(
        Function2 startCoroutineCatching,
        Object receiver,
        Continuation completion,
        Function1 onCancellation)
    {
        try
        {
            // Builds the coroutine without interception, then intercepts it and resumes it with
            // Unit, handing onCancellation on to the cancellable resume.
            DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(startCoroutineCatching, receiver, completion)), Unit.INSTANCE, onCancellation);

        }
        catch (Throwable th)
        {
            resumeWithException(completion, th);
        }
    }

    /**
     * Completes the continuation with a failed Result wrapping the exception, then rethrows it, so
     * this method never returns normally.
     */
    private static final void resumeWithException(Continuation continuation, Throwable exception)
    {
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(ResultKt.createFailure(exception));
        throw sneakyThrow(exception);
    }

    // Rethrows any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original throwable, checked or not, propagates as it is.
        // The RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
