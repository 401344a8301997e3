package v4;

import e4.s_2;

import java.util.Iterator;

public abstract class SequenceScope
{
    public abstract Object yieldValue(Object pValue, h4.d_2 pContinuation);
	
    public abstract Object yieldAllIterator(Iterator pIterator, h4.d_2 pContinuation);
	
    public final Object yieldAll(Sequence pSequence, h4.d_2 pContinuation)
    {
	Object result = this.yieldAllIterator(pSequence.iterator(), pContinuation);
    	return result == i4.b_2.c() ? result : s_2.a;
    }
}
