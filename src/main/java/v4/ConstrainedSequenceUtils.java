package v4;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

abstract class ConstrainedSequenceUtils
{
	/**
	 * Create sequence from iterator
	 */
	public static Sequence constrainOnce(final Iterator it) {
		Intrinsics.checkNotNullParameter(it, "<this>");
		return constrainOnce(new Sequence() {
			@Override
			public Iterator iterator() {
				return it;
			}
		});
	}

	/**
	 * Wraps the sequence in a ConstrainedSequence unless it already is one.
	 */
	public static final Sequence constrainOnce(final Sequence sequence) {
		Intrinsics.checkNotNullParameter(sequence, "<this>");
		return (Sequence)(!(sequence instanceof ConstrainedSequence) ? new ConstrainedSequence(sequence) : sequence);
	}
}
