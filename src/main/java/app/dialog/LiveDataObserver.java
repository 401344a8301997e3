/*
 * Adapts a Kotlin Function1 into a LiveData Observer. Each changed value is passed to the
 * function. Equality and hashing come from the wrapped function. Two wrappers around the same
 * function therefore match, so a newly built wrapper can stand in for an earlier one when an
 * observer is looked up.
 */
package app.dialog;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class LiveDataObserver implements Observer, FunctionAdapter
{
    private final Function1 function;

    LiveDataObserver(Function1 function)
    {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }


    @Override
    public final Function getFunctionDelegate()
    {
        return function;
    }

    @Override
    public final void onChanged(Object pValue)
    {
        // Whatever the function returns is discarded.
        function.invoke(pValue);
    }

    @Override
    public final boolean equals(Object pOther)
    {
        // Only objects that are both an Observer and a FunctionAdapter can be equal. Everything
        // else returns false.
        if((pOther instanceof Observer) && (pOther instanceof FunctionAdapter))
        {
            return Intrinsics.areEqual(getFunctionDelegate(),
                                 ((FunctionAdapter)pOther).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        return getFunctionDelegate().hashCode();
    }
}
