/*
 * Bullet list item span that adds a fixed pixel amount to the bullet's leading margin.
 * MarkdownDialogFragment builds it with the list-item margin dimension.
 */
package app.dialog;

import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.BulletListItemSpan;

import kotlin.jvm.internal.Intrinsics;

/**
 * Bullet list item span with an extra leading margin.
 */
public final class BulletSpan extends BulletListItemSpan
{
	/**
	 * Extra margin in pixels, added on top of the base span's margin.
	 */
	final int leadingMargin;

	BulletSpan(int pSize, MarkwonTheme pConfiguration, Integer bulletColor) {
		super(pConfiguration, bulletColor);
		this.leadingMargin = pSize;
		// Throws if bulletColor is null, but only after the super constructor has already received
		// that value.
		Intrinsics.checkNotNullExpressionValue(bulletColor, "require(props)");
	}

	@Override
	public int getLeadingMargin(boolean first) {
		// For example, a base margin of 40 plus a leadingMargin of 16 gives 56.
		return super.getLeadingMargin(first) + leadingMargin;
	}
}
