/*
 * Factory for ranges: each returns a RangeImpl with -1 on an open side, and only unlimited sets
 * the last flag to true. empty gives null, so every holder of a Range must handle null.
 */
package format;

import filters.RangeImpl;

public abstract class Range {

	protected Range() {
	}

	/**
	 * Specifies that the range should be unlimited, i.e. without start or end
	 *
	 * @return instance of a unlimited range
	 */
	public static Range unlimited() {
		return new RangeImpl(-1, -1, true);
	}

	/**
	 * Specifies that the range should have a fixed minimum start point
	 *
	 * @param min minimum start index
	 *
	 * @return instance of a range with only minimum specified
	 */
	public static Range ofMinimum(int min) {
		return new RangeImpl(min, -1, false);
	}

	/**
	 * Specifies that the range should only have a maximum end point
	 *
	 * @param max max end index
	 *
	 * @return instance of a range with only maximum specified
	 */
	public static Range ofMaximum(int max) {
		return new RangeImpl(-1, max, false);
	}

	/**
	 * Get the empty range, which is represented by null
	 *
	 * @return null
	 */
	public static Range empty() {
		return null;
	}

}
