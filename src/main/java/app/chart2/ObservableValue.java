/*
 * Base for chart values that keeps a name and a list of observers, and calls them with an int code
 * on each change unless updates are suspended. The suspension check is delegated to
 * SuspenderHelper.isSuspended, and createSuspender() returns a new SuspenderHelper over this object.
 */
package app.chart2;

import app.framework.Suspender;
import app.framework.SuspenderHelper;
import app.util.CollectionUtils;
import app.util.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Enhances an observable value with name, update suspender and observer support.
 */
public abstract class ObservableValue implements Observable {

	private String name;

	private final List observers = new ArrayList();

	private final Object lock = new Object();

	private final AtomicInteger updateSuspenders = new AtomicInteger();

	@Override
	public void onResume(Suspender change) {
		// Only changes whose isResumed() is true trigger a notification, with code -1.
		if (change.isResumed()) {
			notifyObservers(-1);
		}
	}

	/**
	 * Determines whether updates are suspended.
	 */
	public final boolean isUpdateSuspended() {
		return SuspenderHelper.isSuspended(this);
	}

	protected final void notifyObservers(int update) {
		// Do not notify about updates if updating
		// is blocked by at least one update suspender
		if (isUpdateSuspended()) {
			return;
		}
		// Observers run while the lock is held, so adding or removing one from another thread
		// waits until every observer has run.
		synchronized (lock) {
			for (int i = 0, n = observers.size(); i < n; i++) {
				((Observer) observers.get(i)).onChanged(this, update);
			}
		}
	}

	/**
	 * Sets the name of the DataSeries.
	 *
	 * @param name The name
	 */
	public final void setName(final String name) {
		// Objects.equals makes a repeated name, including null twice, a no-op with no
		// notification.
		if (Objects.equals(this.name, name)) {
			return;
		}
		this.name = name;
		notifyObservers(Integer.MIN_VALUE);
	}

	public final void clear() {
		suspendUpdates(true);
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final AtomicInteger getUpdateSuspenderCount() {
		return updateSuspenders;
	}

	@Override
	public final void addObserver(Observer observer) {
		Preconditions.checkNotNull(observer, "observer");

		synchronized (lock) {
			CollectionUtils.addUnique(observers, observer);
		}
	}

	@Override
	public boolean hasData() {
		return getCount() > 0;
	}

	@Override
	public final void removeObserver(Observer observer) {
		synchronized (lock) {
			observers.remove(observer);
		}
	}

	@Override
	public final Suspender createSuspender() {
		return new SuspenderHelper(this);
	}

}
