package v4;

import java.util.Iterator;

import p4.l_2;

abstract class ConstrainedSequenceUtils extends ConstrainedSequenceBase
{
	/**
	 * Create sequence from iterator
	 */
	public static Sequence constrainOnce(final Iterator it) {
		l_2.e(it, "<this>");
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
		l_2.e(sequence, "<this>");
		return (Sequence)(!(sequence instanceof ConstrainedSequence) ? new ConstrainedSequence(sequence) : sequence);
	}
}
