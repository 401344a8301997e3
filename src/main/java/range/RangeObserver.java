package range;

public interface RangeObserver
{
    // changeType: 0 = both bounds, 1 = upper bound, 2 = lower bound
    void onChanged(Comparable oldLow, Comparable oldHigh, Comparable newLow, Comparable newHigh, int changeType);
}
