package v4;

import java.util.Iterator;
import java.util.List;

import o4.p_2;

public abstract class Sequences extends CollectionSequences
{
    public static Sequence sequence(p_2 pBuilderAction)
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
	return ConstrainedSequenceUtils.constrainOnce(pIterator);
    }

    public static List toList(Sequence pSequence)
    {
	return CollectionSequences.toList(pSequence);
    }
}
