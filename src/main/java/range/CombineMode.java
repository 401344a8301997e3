/*
 * Chooses which of another range's bounds AbstractRange.combine clamps to: both, upper only, or
 * lower only.
 */
package range;

public enum CombineMode
{
    MinMax, Max, Min
}
