/*
 * Public entry points that forward to the builder, iterator-wrapping and list-conversion helpers
 * in the classes above.
 */
package v4;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;

public abstract class Sequences extends CollectionSequences
{
    public static Sequence sequence(Function2 pBuilderAction)
    {
	return SequenceBuilder.sequence(pBuilderAction);
    }

    /**
     * Create sequence from iterator
     * @param pIterator Iterator
     * @return Sequence
     */
    public static Sequence asSequence(Iterator pIterator)
    {
	// The sequence wraps this one iterator, so a second pass sees the same iterator already used
	// up.
	return ConstrainedSequenceUtils.constrainOnce(pIterator);
    }

    public static List toList(Sequence pSequence)
    {
	return CollectionSequences.toList(pSequence);
    }
}
