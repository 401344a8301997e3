package v4;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.sequences.Sequence;

/**
 * Wraps a sequence so that it can be iterated only once; a second iterator() throws.
 */
final class ConstrainedSequence implements Sequence
{
	private final AtomicReference<Sequence> sequenceRef;

	ConstrainedSequence(Sequence sequence) {
		this.sequenceRef = new AtomicReference<>(sequence);
	}

	@Override
	public Iterator iterator() {
		Sequence sequence = sequenceRef.getAndSet(null);
		if (sequence == null)
			throw new IllegalStateException("This sequence can be consumed only once.");
		return sequence.iterator();
	}
}
