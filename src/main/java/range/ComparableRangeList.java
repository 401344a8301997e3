/*
 * Joins RangeList with Boundable, adding inclusive-end queries and no further members.
 */
package range;

public interface ComparableRangeList extends RangeList, Boundable
{
}
