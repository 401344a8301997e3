/*
 * A Listener that also manages a set of listeners, so calls can be forwarded to them.
 */
package util.listeners;

public interface ListenerRegistry extends Listener {
    void removeListener (Listener listener);

    void addListener (Listener listener);
}
