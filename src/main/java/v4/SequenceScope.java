/*
 * Receiver for sequence-builder blocks. Subclasses supply how a single value or an iterator's
 * values are yielded. yieldAll hands a sequence's iterator to yieldAllIterator.
 */
package v4;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.Sequence;

import java.util.Iterator;

public abstract class SequenceScope
{
    public abstract Object yieldValue(Object pValue, Continuation pContinuation);
	
    public abstract Object yieldAllIterator(Iterator pIterator, Continuation pContinuation);
	
    public final Object yieldAll(Sequence pSequence, Continuation pContinuation)
    {
	Object result = this.yieldAllIterator(pSequence.iterator(), pContinuation);
    	// A suspension marker is passed back unchanged so the caller suspends. Any other result is
    	// reported as Unit.
    	return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
