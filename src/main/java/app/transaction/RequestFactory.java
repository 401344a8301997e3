/*
 * Supplies the CacheStore that serves a given compound key.
 */
package app.transaction;

public interface RequestFactory {
    CacheStore getCache(CompoundKey key);
}
