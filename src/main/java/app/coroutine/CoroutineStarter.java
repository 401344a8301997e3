package app.coroutine;

import e4.m_2;
import e4.n_2;
import e4.s_2;

import h4.d_2;

import o4.l_2;
import o4.p_2;

import z4.i_2;

public abstract class CoroutineStarter
{
    public static final void startCoroutine(
        d_2 startCoroutine,
        d_2 receiver
    )
    {
        try
        {
            i_2.c(i4.b_2.b(startCoroutine), m_2.a(s_2.a), null, 2, null);

        }
        catch (Throwable th)
        {
            resumeWithException(receiver, th);
        }
    }

    // Bit 4 of the mask selects the default (null) for onCancellation
    public static void startCoroutineCatchingDefault(
        p_2 startCoroutineCatching,
        Object receiver,
        d_2 completion,
        l_2 onCancellation,
        int i,
        Object obj
    )
    {
        if ((i & 4) != 0)
            onCancellation = null;
        startCoroutineCatching(startCoroutineCatching, receiver, completion, onCancellation);
    }

    public static final void startCoroutineCatching(
        p_2 startCoroutineCatching,
        Object receiver,
        d_2 completion,
        l_2 onCancellation)
    {
        try
        {
            i_2.b(i4.b_2.b(i4.b_2.a(startCoroutineCatching, receiver, completion)), m_2.a(s_2.a), onCancellation);

        }
        catch (Throwable th)
        {
            resumeWithException(completion, th);
        }
    }

    private static final void resumeWithException(d_2 continuation, Throwable exception)
    {
        m_2.a_2 companion = m_2.a;
        continuation.resumeWith(m_2.a(n_2.a(exception)));
        throw sneakyThrow(exception);
    }

    // Rethrows any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
