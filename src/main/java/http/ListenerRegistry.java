package http;

/**
 * The listeners waiting for a keyed resource to become ready.
 */
public interface ListenerRegistry {

    /**
     * Removes the listener registered under its key.
     */
    void remove(Keyed.Key listener);
}
