/*
 * Contract for a clearable collection of timestamps that reports how many it holds.
 */
package timestamps;

import collection.Clearable;

/**
 * Timestamps Array.
 */
public interface Timestamps extends Clearable
{
    int size();
}
