package http;

/**
 * Something identified by a key.
 */
public interface Keyed {

    /**
     * A key; keys that are equal stand for the same thing.
     */
    interface Key {
    }
}
