package v4;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Iterator over the values a sequence builder block yields. The block runs as a coroutine that
 * this iterator resumes whenever the next value is asked for; each yield stores the value (or
 * the iterator of values) and suspends the block until it is used up.
 */
final class SequenceBuilderIterator extends SequenceScope implements Iterator, Continuation
{
	private static final int NOT_READY = 0;
	private static final int MANY_NOT_READY = 1;
	private static final int MANY_READY = 2;
	private static final int READY = 3;
	private static final int DONE = 4;
	private static final int FAILED = 5;

	private int state = NOT_READY;
	private Object nextValue;
	private Iterator nextIterator;
	private Continuation nextStep;

	void setNextStep(Continuation step) {
		this.nextStep = step;
	}

	@Override
	public boolean hasNext() {
		while (true) {
			switch (state) {
				case NOT_READY:
					break;
				case MANY_NOT_READY:
					if (nextIterator.hasNext()) {
						state = MANY_READY;
						return true;
					}
					nextIterator = null;
					break;
				case DONE:
					return false;
				case READY:
				case MANY_READY:
					return true;
				default:
					throw exceptionalState();
			}
			state = FAILED;
			Continuation step = nextStep;
			nextStep = null;
			step.resumeWith(Unit.INSTANCE);
		}
	}

	@Override
	public Object next() {
		switch (state) {
			case NOT_READY:
			case MANY_NOT_READY:
				if (!hasNext())
					throw new NoSuchElementException();
				return next();
			case MANY_READY:
				state = MANY_NOT_READY;
				return nextIterator.next();
			case READY:
				state = NOT_READY;
				Object result = nextValue;
				nextValue = null;
				return result;
			default:
				throw exceptionalState();
		}
	}

	private RuntimeException exceptionalState() {
		if (state == DONE)
			return new NoSuchElementException();
		if (state == FAILED)
			return new IllegalStateException("Iterator has failed.");
		return new IllegalStateException("Unexpected state of the iterator: " + state);
	}

	@Override
	public Object yieldValue(Object pValue, Continuation pContinuation) {
		nextValue = pValue;
		state = READY;
		nextStep = pContinuation;
		return IntrinsicsKt.getCOROUTINE_SUSPENDED();
	}

	@Override
	public Object yieldAllIterator(Iterator pIterator, Continuation pContinuation) {
		if (!pIterator.hasNext())
			return Unit.INSTANCE;
		nextIterator = pIterator;
		state = MANY_READY;
		nextStep = pContinuation;
		return IntrinsicsKt.getCOROUTINE_SUSPENDED();
	}

	/** Completion of the block: rethrows its failure, else ends the iteration. */
	@Override
	public void resumeWith(Object result) {
		ResultKt.throwOnFailure(result);
		state = DONE;
	}

	@Override
	public CoroutineContext getContext() {
		return EmptyCoroutineContext.INSTANCE;
	}
}
