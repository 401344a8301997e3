package v4;

import f4.m_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import p4.l_2;

abstract class CollectionSequences extends SequenceOperations
{
	public static final Collection toCollection(Sequence pSequence, Collection destination) {
		l_2.e(pSequence, "<this>");
		l_2.e(destination, "destination");
		Iterator iterator = pSequence.iterator();

		while(iterator.hasNext()) {
			Object item = iterator.next();
			destination.add(item);
		}

		return destination;
	}

	public static List toList(Sequence pSequence) {
		l_2.e(pSequence, "<this>");
		return m_2.g(toMutableList(pSequence));
	}

	public static final List toMutableList(Sequence pSequence) {
		l_2.e(pSequence, "<this>");
		return (List)toCollection(pSequence, (Collection)(new ArrayList()));
	}
}
