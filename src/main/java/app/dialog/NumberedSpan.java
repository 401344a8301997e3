package app.dialog;

/**
 * Ordered list item span with an extra leading margin.
 */
public final class NumberedSpan extends Y3.i_2
{
	final int leadingMargin;

	NumberedSpan(int pSize, W3.c_2 pConfiguration, String value) {
		super(pConfiguration, value);
		this.leadingMargin = pSize;
	}

	@Override
	public int getLeadingMargin(boolean first) {
		return super.getLeadingMargin(first) + leadingMargin;
	}
}
