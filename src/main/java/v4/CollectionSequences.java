/*
 * Static helpers that drain a Sequence into collections. toCollection pulls every element into a
 * destination and returns it. toMutableList uses a new ArrayList as the destination. toList passes
 * that list through Kotlin's read-only optimisation. Each call uses up one iteration of the
 * sequence.
 */
package v4;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

abstract class CollectionSequences extends SequenceOperations
{
	/**
	 * Appends to the caller's collection and returns that same instance. Elements already in it
	 * are kept.
	 */
	public static final Collection toCollection(Sequence pSequence, Collection destination) {
		Intrinsics.checkNotNullParameter(pSequence, "<this>");
		Intrinsics.checkNotNullParameter(destination, "destination");
		Iterator iterator = pSequence.iterator();

		while(iterator.hasNext()) {
			Object item = iterator.next();
			destination.add(item);
		}

		return destination;
	}

	public static List toList(Sequence pSequence) {
		Intrinsics.checkNotNullParameter(pSequence, "<this>");
		// An empty result becomes the shared empty list, one element becomes a singleton list, and
		// larger results keep the ArrayList.
		return CollectionsKt.optimizeReadOnlyList(toMutableList(pSequence));
	}

	public static final List toMutableList(Sequence pSequence) {
		Intrinsics.checkNotNullParameter(pSequence, "<this>");
		return (List)toCollection(pSequence, (Collection)(new ArrayList()));
	}
}
