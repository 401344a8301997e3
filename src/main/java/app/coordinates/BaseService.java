/*
 * Abstract base for service messages, passing null to the MessageBase constructor.
 */
package app.coordinates;

import eventbus.MessageBase;

public abstract class BaseService extends MessageBase {
    protected BaseService() {
        super(null);
    }
}
