package app.dialog;

import androidx.lifecycle.Observer;

import o4.l_2;

final class LiveDataObserver implements Observer, p4.h_2
{
    private final l_2 function;

    LiveDataObserver(l_2 function)
    {
        p4.l_2.e(function, "function");
        this.function = function;
    }


    @Override
    public final e4.c_2 a()
    {
        return function;
    }

    @Override
    public final void onChanged(Object pValue)
    {
        function.invoke(pValue);
    }

    @Override
    public final boolean equals(Object pOther)
    {
        if((pOther instanceof Observer) && (pOther instanceof p4.h_2))
        {
            return p4.l_2.a(a(),
                                 ((p4.h_2)pOther).a());
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        return a().hashCode();
    }
}
