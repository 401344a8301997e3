package v4;

import java.util.Iterator;

import o4.p_2;

import p4.l_2;

abstract class SequenceBuilder
{
	public static final Iterator iterator(final p_2 block) {
		l_2.e(block, "block");
		SequenceBuilderIterator iterator = new SequenceBuilderIterator();
		iterator.i(i4.b_2.a(block, iterator, iterator));
		return iterator;
	}

	public static Sequence sequence(final p_2 pBlock) {
		l_2.e(pBlock, "block");
		return new Sequence() {
			@Override
			public Iterator iterator() {
				return SequenceBuilder.iterator(pBlock);
			}
		};
	}
}
