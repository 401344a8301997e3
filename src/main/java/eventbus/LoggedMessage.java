/*
 * Message base that logs at info level its concrete class name and the sender's class name each
 * time an instance is constructed, not when published.
 */
package eventbus;

import app.util.Logger2;

public abstract class LoggedMessage extends MessageBase {

  /**
   * Initializes a new instance of the {@link LoggedMessage} class.
   *
   * @param sender The sender of the message.
   */
  protected LoggedMessage(Object sender) {
    super(sender);
    Logger2.getInstance().info("LoggedMessage",
        "Publishing %s, Sender = %s",
        getClass().getName(),
        sender.getClass().getName());
  }
}
