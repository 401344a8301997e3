/*
 * Implements the bus with a map from message class to a list of subscribers, holding one private
 * lock during every subscribe, publish and unsubscribe. Subscribing creates a token tied to this
 * bus and the class. It wraps the action in a DirectSubscriber, which holds it strongly, or a
 * WeakSubscriber, which holds it weakly, and appends it. Publishing looks up the message's exact
 * runtime class and calls each subscriber in order. Unsubscribing removes the entries whose token
 * is the same object.
 */
package eventbus;

import util.CollectionUtils;
import androidx.core.util.Preconditions;

import util.callbacks.Predicate;
import util.callbacks.ValueCallback2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventAggregator implements EventBus {

  private final Object lock = new Object();

  /**
   * Keys are message classes and values are ArrayLists of Subscriber; a list is created on first
   * subscribe for its class and stays in the map after it empties.
   */
  private final Map subscribersByType = new HashMap();

  private SubscriptionToken addSubscription(ValueCallback2 deliveryAction, Class messageType,
                                            boolean mustUseDispatchCallback) {
    Preconditions.checkNotNull(deliveryAction, "deliveryAction");
    Preconditions.checkNotNull(messageType, "messageType");

    synchronized (lock) {
      List subscribers = (List) subscribersByType.get(messageType);
      if (subscribers == null) {
        subscribers = new ArrayList();
        subscribersByType.put(messageType, subscribers);
      }

      // A new token per call: subscribing the same action twice gives two entries and two tokens,
      // and each token removes only its own entry.
      SubscriptionToken token = new SubscriptionToken(this, messageType);

      Subscriber subscriber = mustUseDispatchCallback
          ? (Subscriber) new DirectSubscriber(token, deliveryAction, messageType)
          : (Subscriber) new WeakSubscriber(token, deliveryAction, messageType);
      subscribers.add(subscriber);
      return token;
    }
  }

  private void deliver(Message message) {
    Preconditions.checkNotNull(message, "message");

    synchronized (lock) {
      Class messageType = message.getClass();
      // Lookup uses the exact class, so a subscriber to MessageBase receives nothing when an
      // instance of a LoggedMessage subclass is published.
      List subscribers = (List) subscribersByType.get(messageType);

      if (subscribers == null) {
        return;
      }

      Iterator iterator = new ArrayList(subscribers).iterator();

      // Handlers run in subscription order while the lock is held; a handler that throws stops
      // delivery to the rest, and the exception reaches the publisher.
      while (iterator.hasNext()) {
        Subscriber subscriber = (Subscriber) iterator.next();
        subscriber.handle(message);
      }
    }
  }

  private void removeSubscription(final SubscriptionToken subscriptionToken) {
    Preconditions.checkNotNull(subscriptionToken, "subscriptionToken");

    synchronized (lock) {
      Class messageType = subscriptionToken.getMessageType();
      List subscribers = (List) subscribersByType.get(messageType);
      if (subscribers == null) {
        return;
      }
      // Matching compares token references, so only the token returned from subscribe removes its
      // entry; an unknown type returns early and an unmatched token changes nothing.
      Iterable toRemove = CollectionUtils.filter(subscribers, new Predicate() {
        @Override
        public boolean test(Object object) {
          return matches((Subscriber) object);
        }

        public boolean matches(Subscriber subscriber) {
          return subscriptionToken == subscriber.getToken();
        }
      });
      Iterator iterator = toRemove.iterator();

      while (iterator.hasNext()) {
        Subscriber toRemoveSubscriber = (Subscriber) iterator.next();
        subscribers.remove(toRemoveSubscriber);
      }
    }
  }

  @Override
  public void unsubscribe(SubscriptionToken subscriptionToken) {
    removeSubscription(subscriptionToken);
  }

  @Override
  public SubscriptionToken subscribeWithMode(Class messageType, ValueCallback2 action,
                                             boolean mustUseDispatchCallback) {
    return addSubscription(action, messageType, mustUseDispatchCallback);
  }

  @Override
  public void publish(Message message) {
    deliver(message);
  }

  /**
   * Subscribes to the specified {@link Message} type using the provided delivery action.
   *
   * <p>A strong reference to the delivery action is kept until explicitly unsubscribed.
   */
  @Override
  public SubscriptionToken subscribe(Class messageType, ValueCallback2 deliveryAction) {
    // Always passes true, the strong-reference mode.
    return addSubscription(deliveryAction, messageType, true);
  }

  private final class DirectSubscriber implements Subscriber {
    private final SubscriptionToken token;
    private final ValueCallback2 action;
    private final Class messageType;

    public DirectSubscriber(SubscriptionToken subscriptionToken, ValueCallback2 action,
                            Class messageType) {
      Preconditions.checkNotNull(subscriptionToken, "subscriptionToken");
      Preconditions.checkNotNull(action, "deliveryAction");
      Preconditions.checkNotNull(messageType, "messageType");
      this.token = subscriptionToken;
      this.action = action;
      this.messageType = messageType;
    }

    @Override
    public void handle(Message message) {
      // deliver picks the list by the message's exact class, which equals this messageType, so the
      // check fails only when handle is called some other way.
      if (!messageType.isAssignableFrom(message.getClass())) {
        throw new IllegalArgumentException("Message is not the correct type");
      }

      action.accept(message);
    }

    @Override
    public SubscriptionToken getToken() {
      return token;
    }
  }

  private final class WeakSubscriber implements Subscriber {

    private final SubscriptionToken token;
    private final WeakReference actionRef;
    private final Class messageType;

    public WeakSubscriber(SubscriptionToken subscriptionToken, ValueCallback2 deliveryAction,
                          Class messageType) {
      Preconditions.checkNotNull(subscriptionToken, "subscriptionToken");
      Preconditions.checkNotNull(deliveryAction, "deliveryAction");
      Preconditions.checkNotNull(messageType, "messageType");
      this.token = subscriptionToken;
      // Only the weak reference holds the action, so an action with no other strong reference may
      // be collected at any time after subscribing.
      this.actionRef = new WeakReference(deliveryAction);
      this.messageType = messageType;
    }

    @Override
    public void handle(Message message) {
      if (!messageType.isAssignableFrom(message.getClass())) {
        throw new IllegalArgumentException("Message is not the correct type");
      }

      // Null once the action has been collected; the message is then skipped, but this subscriber
      // stays in its list until its token is unsubscribed.
      ValueCallback2 action = (ValueCallback2) actionRef.get();

      if (action != null) {
        action.accept(message);
      }
    }

    @Override
    public SubscriptionToken getToken() {
      return token;
    }
  }
}
