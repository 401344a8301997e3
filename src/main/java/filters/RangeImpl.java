package filters;

import format.Range;

/**
 * The range made by Range's factories: a minimum and a maximum (-1 for none), or unlimited.
 */
public class RangeImpl extends Range {

	private final int min;
	private final int max;
	private final boolean unlimited;

	public RangeImpl(int min, int max, boolean unlimited) {
		this.min = min;
		this.max = max;
		this.unlimited = unlimited;
	}
}
