/*
 * Stand-in for the chart library's cached render target (the library is served by no registry),
 * written from app/graphics/geometry/CacheLookup: what a renderer keeps under a cache key.
 */
package cache;

import lifecycle.Disposable;

public interface CacheEntry extends Disposable
{
}
