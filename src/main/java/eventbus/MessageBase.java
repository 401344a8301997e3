/*
 * Base for messages: the constructor checks the sender and keeps it only through a weak reference,
 * so the message alone never keeps its sender alive.
 */
package eventbus;

import androidx.core.util.Preconditions;

import java.lang.ref.WeakReference;

public abstract class MessageBase
    implements Message {

  private final WeakReference senderRef;

  /**
   * Initializes a new instance of the {@link MessageBase} class.
   *
   * @param sender The sender of the message.
   */
  protected MessageBase(Object sender) {

    // Argument checks.
    Preconditions.checkNotNull(sender, "sender is null");

    this.senderRef = new WeakReference(sender);
  }
}
