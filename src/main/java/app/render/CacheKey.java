/*
 * Instances key the renderer's target map by identity, since equals and hashCode are not
 * overridden.
 */
package app.render;

public final class CacheKey {
}
