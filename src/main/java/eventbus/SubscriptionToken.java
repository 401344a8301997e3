/*
 * Identifies one subscription by its issuing bus, held weakly, and its message type; dispose
 * unsubscribes it while the bus is reachable and does nothing after collection.
 */
package eventbus;

import tokens.BaseToken;

import androidx.core.util.Preconditions;

import java.lang.ref.WeakReference;

public final class SubscriptionToken extends BaseToken {

  private WeakReference aggregatorRef;
  private Class messageType;

  public SubscriptionToken(EventBus eventAggregator, Class messageType) {
    Preconditions.checkNotNull(eventAggregator, "eventAggregator");
    // Rejects any class that is not Message or a subtype; a null messageType makes
    // isAssignableFrom throw NullPointerException.
    if (!Message.class.isAssignableFrom(messageType)) {
      throw new IllegalArgumentException("messageType");
    }
    this.aggregatorRef = new WeakReference(eventAggregator);
    this.messageType = messageType;
  }

  public Class getMessageType() {
    return messageType;
  }

  @Override public void dispose() {
    EventBus aggregator = (EventBus) aggregatorRef.get();

    if (aggregator != null) {
      aggregator.unsubscribe(this);
    }
  }
}
