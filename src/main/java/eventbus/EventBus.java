/*
 * Defines a publish and subscribe bus keyed by message class. Subscribing an action for a Message
 * type returns a SubscriptionToken. That token is the handle passed back to unsubscribe to remove
 * the subscription. publish hands a message to the subscribers registered for it.
 * subscribeWithMode also lets the caller choose whether the bus holds the action strongly or
 * weakly.
 */
package eventbus;

import util.callbacks.ValueCallback2;

public interface EventBus {
  /**
   * Unsubscribes the specified subscription token from the event aggregator.
   *
   * @param subscriptionToken The subscription token from which to unsubscribe.
   */
  void unsubscribe(SubscriptionToken subscriptionToken);

  /**
   * Subscribes to the specified {@link Message} type using the provided delivery action.
   *
   * <p>When {@code direct} is true a strong reference to the action is kept until explicitly
   * unsubscribed; otherwise only a weak reference is kept and the action is no longer invoked once
   * it has been garbage collected.
   *
   * @param messageType The message that should be subscribed to.
   * @param action The action to deliver to.
   * @param direct Whether a strong reference to the action is kept.
   * @return A token that can be used for unsubscribing.
   */
  SubscriptionToken subscribeWithMode(Class messageType, ValueCallback2 action, boolean direct);

  /**
   * Delivers a message to all subscribers.
   *
   * @param message Message instance.
   */
  void publish(Message message);

  /**
   * Subscribes to the specified {@link Message} type using the provided action delivery.
   *
   * @param messageType Specified type.
   * @param deliveryAction The action to deliver to.
   * @return A token that can be used for unsubscribing.
   */
  SubscriptionToken subscribe(Class messageType, ValueCallback2 deliveryAction);
}
