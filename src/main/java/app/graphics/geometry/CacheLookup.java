package app.graphics.geometry;

import cache.CacheEntry;

import app.render.CacheKey;
import app.render.Renderer;
import app.render.Sized;
import util.TypeUtils;

/**
 * Container for utility methods used to look up
 * cached entries
 */
public abstract class CacheLookup
{
    /**
     * Returns a cache entry of the specified class
     */
    public static CacheEntry
    getEntry(
            Renderer renderer,
            CacheKey key,
            Class<?> clazz )
    {
        return
                (CacheEntry)
                        TypeUtils.cast(
                                renderer
                                        .getTarget( key ),
                                clazz );
    }

    /**
     * Returns the entry if it has the given size; otherwise the
     * cached target is removed and null is returned
     */
    public static Sized getEntryOfSize(
            Renderer renderer,
            CacheKey key,
            int sizeX, int sizeY,
            Class<?> clazz )
    {
        Sized entry =
                (Sized)
                        getEntry(
                                renderer,
                                key,
                                clazz );

        if ( entry != null
                && entry.getWidth( ) == sizeX
                && entry.getHeight( ) == sizeY )
            // Matching entry found
        {
            return entry;
        }
        else // No entry, or an entry of another size
        {
            renderer.removeTarget( key );

            return null;
        }
    }
}
