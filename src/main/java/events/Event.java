package events;

/**
 * Data sent with an event.
 */
public abstract class Event {
}
