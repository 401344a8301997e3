/*
 * Builds lazy sequences from a coroutine block. The block runs inside an iterator that also acts
 * as its scope and completion continuation.
 */
package v4;

import java.util.Iterator;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

abstract class SequenceBuilder
{
	public static final Iterator iterator(final Function2 block) {
		Intrinsics.checkNotNullParameter(block, "block");
		SequenceBuilderIterator iterator = new SequenceBuilderIterator();
		// The iterator serves both as the block's receiver and as its completion. The coroutine is
		// created but not started here.
		iterator.setNextStep(IntrinsicsKt.createCoroutineUnintercepted(block, iterator, iterator));
		return iterator;
	}

	public static Sequence sequence(final Function2 pBlock) {
		Intrinsics.checkNotNullParameter(pBlock, "block");
		return new Sequence() {
			@Override
			public Iterator iterator() {
				// Each call builds a new iterator and coroutine, so the block runs again for every
				// iteration.
				return SequenceBuilder.iterator(pBlock);
			}
		};
	}
}
