package events;

/**
 * Receives events carrying a value.
 */
public interface EventListener {
    void onEvent(Object value);
}
