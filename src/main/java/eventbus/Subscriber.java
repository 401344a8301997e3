/*
 * One registered delivery target, identified by the token it reports.
 */
package eventbus;

public interface Subscriber {
  /**
   * Handles the provided message.
   */
  void handle(Message message);

  /**
   * Returns the subscription token of this subscriber.
   */
  SubscriptionToken getToken();
}
