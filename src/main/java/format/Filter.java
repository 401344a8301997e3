/*
 * Base for filters: none gives null, of groups sessions into a SessionGroup, and subclasses supply
 * limit, offset and reverse.
 */
package format;

import filters.SessionGroup;

public abstract class Filter {

	protected Filter() {
	}

	public static Filter none() {
		return null;
	}

	public static Filter of(Session... s) {
		return new SessionGroup(s);
	}

	public abstract Filter withLimit(int limit);

	public abstract Filter withOffset(int offset);

	public abstract Filter reverse();

}
