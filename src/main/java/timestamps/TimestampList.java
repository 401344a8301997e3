/*
 * Stores long timestamps in a growable array that doubles when full and never shrinks, and reads
 * them back by index as raw milliseconds or as Date. count marks how many leading slots are live,
 * so clear only resets count and keeps both the capacity and the stale values.
 */
package timestamps;

import java.util.Date;

/**
 * Maintains a list of timestamps.
 */
public final class TimestampList implements Timestamps
{
    /**
     * Number of live entries; always between zero and timestamps.length.
     */
    private int count;

    private long[] timestamps;

    public TimestampList()
    {
        this.timestamps = new long[0];
    }

    /**
     * Stores the Date's epoch milliseconds, so a null date throws NullPointerException before the
     * list changes.
     */
    public void addDate(final java.util.Date date)
    {
        add(date.getTime());
    }

    /**
     * Adds a timestamp.
     *
     * @param timestamp a timestamp
     */
    public void add(final long timestamp)
    {
        // Grow first so the post-increment write below always lands inside the array.
        ensureCapacity(this.count + 1);
        this.timestamps[this.count++] = timestamp;
    }

    @Override
    public void clear()
    {
        this.count = 0;
    }

    public java.util.Date getDate(final int index)
    {
        // Wraps the stored millis in a new Date on each call, so changing the result does not
        // touch the list.
        return new java.util.Date(getTimestamp(index));
    }

    /**
     * Gets the active timestamp array.
     *
     * @return the array
     */
    public long[] getTimestamps()
    {
        // Returns the backing array itself, whose length is the capacity; only the first size()
        // entries are meaningful.
        return this.timestamps;
    }

    /**
     * Gets a timestamp.
     *
     * @param index a valid index
     *
     * @return a timestamp
     *
     * @throws ArrayIndexOutOfBoundsException if the index is higher than or equal to {@link #size()}
     */
    public long getTimestamp(final int index)
    {
        // Only the upper bound is checked here; a negative index falls through to the array
        // access, which throws the same exception type.
        if (index >= this.count)
        {
            throw new ArrayIndexOutOfBoundsException("index");
        }
        return this.timestamps[index];
    }

    /**
     * Ensures storage capacity of the list.
     *
     * @param minCount minimum storage count
     */
    private void ensureCapacity(final int minCount)
    {
        if (this.timestamps.length < minCount)
        {
            // E.g. length 0 grows to 4, and length 4 needing 5 grows to 8; minCount wins only when
            // doubling still falls short.
            int newCount = this.timestamps.length == 0 ? 4 : this.timestamps.length * 2;

            if (newCount < minCount)
            {
                newCount = minCount;
            }
            resize(newCount);
        }
    }

    @Override
    public int size()
    {
        return this.count;
    }

    /**
     * Resizes the storage of the list.
     *
     * @param newCount new storage count
     */
    private void resize(final int newCount)
    {
        if (newCount < this.count)
        {
            throw new IllegalArgumentException("capacity");
        }
        if (newCount == this.count)
        {
            return;
        }

        if (newCount > 0)
        {
            final long[] newTimes = new long[newCount];
            if (this.count > 0)
            {
                System.arraycopy(this.timestamps, 0, newTimes, 0, this.count);
            }

            this.timestamps = newTimes;
        }
        else
        {
            this.timestamps = new long[0];
        }
    }

}
