package app.coordinates;

import events.Event;

public abstract class BaseService extends Event {
    protected BaseService() {
        super(null);
    }
}
