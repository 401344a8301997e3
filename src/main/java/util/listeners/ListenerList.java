/*
 * Passes each level and event call on to every registered listener, in the order they were
 * registered. All methods are synchronized on the list, so registration and dispatch never
 * interleave, and a listener callback runs while the lock is held.
 */
package util.listeners;

import injection.Checks;
import events.Event;

import java.util.ArrayList;

public abstract class ListenerList
		implements ListenerRegistry {
	private final ArrayList listeners = new ArrayList ();

	@Override
	public synchronized void onLevel(int level) {
		for (int i = 0 ; i < this.listeners.size() ; i++) {
			((Listener) this.listeners.get(i)).onLevel(level);
		}
	}

	@Override
	public synchronized void removeListener(Listener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public synchronized void addListener(Listener listener) {
		// A null listener is rejected, and adding a listener that is already registered does
		// nothing, so each listener is called once per dispatch.
		Checks.checkNotNull(listener, "listener");
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	@Override
	public synchronized void onEvent(int level, Event event) {
		for (int i = 0 ; i < this.listeners.size() ; i++) {
			((Listener) this.listeners.get(i)).onEvent(level, event);
		}
	}
}
