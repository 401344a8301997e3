package events;

import payloads.Payload;

/**
 * Receives updates of a source.
 */
public interface UpdateListener {
    void onUpdate(Payload payload);

    void onClose();

    void onRefresh(Payload scope);
}
