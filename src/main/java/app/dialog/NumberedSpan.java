/*
 * Ordered list item span that adds a fixed pixel amount to the number label's leading margin.
 */
package app.dialog;

import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.OrderedListItemSpan;

/**
 * Ordered list item span with an extra leading margin.
 */
public final class NumberedSpan extends OrderedListItemSpan
{
	final int leadingMargin;

	NumberedSpan(int pSize, MarkwonTheme pConfiguration, String value) {
		super(pConfiguration, value);
		this.leadingMargin = pSize;
	}

	@Override
	public int getLeadingMargin(boolean first) {
		// The result is the base margin plus leadingMargin. For example, 30 plus 16 gives 56.
		return super.getLeadingMargin(first) + leadingMargin;
	}
}
