package http;

/**
 * An update of a keyed resource, told to the listeners registered under their keys.
 */
public interface ResourceUpdate {

    /**
     * Stops telling the listener of further updates.
     */
    void removeListener(Keyed.Key listener);
}
