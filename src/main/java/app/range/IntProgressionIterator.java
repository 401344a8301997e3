/*
 * Yields ints from a first value toward a last value in fixed steps, in either direction.
 * Iteration ends only when the current value equals last exactly, so last must be reachable by
 * whole steps; for example (1, 5, 2) yields 1, 3, 5.
 */
package app.range;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int last;
    private boolean hasNextFlag;
    private int nextValue;

    public IntProgressionIterator(int i, int i1, int i2) {
        step = i2;
        last = i1;
        boolean hasNext = true;
        // Empty when the first value already lies past the last one in the step's direction
        if (i2 <= 0 ? i < i1 : i > i1) {
            hasNext = false;
        }
        this.hasNextFlag = hasNext;
        // An empty iterator parks at last with the flag cleared, so nextInt throws at once.
        this.nextValue = !hasNext ? i1 : i;
    }

    @Override // kotlin.collections.IntIterator
    public int nextInt() {
        int i = this.nextValue;
        // Returning last clears the flag, and any further call throws NoSuchElementException.
        if (i == this.last) {
            if (!this.hasNextFlag) {
                throw new NoSuchElementException();
            }
            this.hasNextFlag = false;
        } else {
            this.nextValue = step + i;
        }
        return i;
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        return this.hasNextFlag;
    }

}
