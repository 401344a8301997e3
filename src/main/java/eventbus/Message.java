package eventbus;

/**
 * Marker for the messages an EventBus carries; SubscriptionToken accepts only these types.
 */
public interface Message {
}
