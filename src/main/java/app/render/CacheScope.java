package app.render;

/**
 * Scope within which a cached paint is shared.
 */
public enum CacheScope {
    PerScreen,

    PerPrimitive
}
