package app.dialog;

import p4.l_2;

/**
 * Bullet list item span with an extra leading margin.
 */
public final class BulletSpan extends Y3.b_2
{
	final int leadingMargin;

	BulletSpan(int pSize, W3.c_2 pConfiguration, Integer bulletColor) {
		super(pConfiguration, bulletColor);
		this.leadingMargin = pSize;
		l_2.d(bulletColor, "require(props)");
	}

	@Override
	public int getLeadingMargin(boolean first) {
		return super.getLeadingMargin(first) + leadingMargin;
	}
}
