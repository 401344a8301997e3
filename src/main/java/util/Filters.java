package util;

import java.util.ArrayList;
import java.util.List;

import bus.ContextDispatcher;

/**
 * Event bus: events posted are handed to each subscriber in turn, until one consumes it.
 * With a {@link ContextDispatcher} the delivery runs on the main thread.
 */
public class Filters {

    /**
     * Receives the events posted on a bus.
     */
    public interface BusSubscriber {
        /**
         * @return True if the event is consumed and goes to no further subscriber.
         */
        boolean onEvent(Object event);
    }

    /**
     * An event that is told when all subscribers have had it.
     */
    public interface Delivered {
        void onDelivered();
    }

    private final List<BusSubscriber> subscribers = new ArrayList<>();
    private final ContextDispatcher dispatcher;
    private Object lastEvent;

    public Filters() {
        this(null);
    }

    public Filters(ContextDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void addSubscriber(BusSubscriber subscriber) {
        synchronized (subscribers) {
            if (!subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }
    }

    public void removeSubscriber(BusSubscriber subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    public void subscribe(BusSubscriber subscriber) {
        addSubscriber(subscriber);
    }

    public void unsubscribe(BusSubscriber subscriber) {
        removeSubscriber(subscriber);
    }

    public void register(BusSubscriber subscriber) {
        addSubscriber(subscriber);
    }

    public void unregister(BusSubscriber subscriber) {
        removeSubscriber(subscriber);
    }

    /**
     * Hands the event to the subscribers.
     */
    public void post(final Object event) {
        lastEvent = event;
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                deliver(event);
            }
        };
        if (dispatcher != null) {
            dispatcher.dispatch(delivery);
        } else {
            delivery.run();
        }
    }

    public void notifyListeners(Object event) {
        post(event);
    }

    /**
     * Hands the last posted event to the subscribers again, as what they add to it changed.
     */
    public void refresh() {
        if (lastEvent != null) {
            post(lastEvent);
        }
    }

    public void notifyChanged() {
        refresh();
    }

    private void deliver(Object event) {
        List<BusSubscriber> copy;
        synchronized (subscribers) {
            copy = new ArrayList<>(subscribers);
        }
        for (BusSubscriber s : copy) {
            if (s.onEvent(event)) {
                break;
            }
        }
        if (event instanceof Delivered) {
            ((Delivered) event).onDelivered();
        }
    }
}
