/*
 * Shared run-and-cancel logic for the fetch tasks. run calls fetchData once and wraps its return
 * value or exception in a DataResult. cancel marks the task, lets subclasses discard work in
 * onCancel, and fires the completion callback. A result is stored only when the task was not
 * cancelled, so getResult stays null after cancellation.
 */
package app.datafeed;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger2;

abstract class FetchTask implements Runnable {

    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final Object resultLock = new Object();
    private final Object callbackLock = new Object();
    private DataResult result;
    private Runnable onComplete;

    protected FetchTask() {
    }

    private void notifyComplete() {
        Runnable callback;
        synchronized (callbackLock) {
            callback = onComplete;
        }
        if (callback != null) {
            callback.run();
        }
    }

    public void cancel() {
        // compareAndSet lets only the first cancel call run onCancel and the callback.
        final boolean changed = cancelled.compareAndSet(false, true);
        if (changed) {
            onCancel();
            notifyComplete();
        }
    }

    protected abstract Object fetchData();

    public DataResult getResult() {
        synchronized (resultLock) {
            return result;
        }
    }

    protected void onCancel() { }

    /**
     * Only one callback is kept, and a later call replaces it; with a result already stored it
     * runs on the caller's thread.
     */
    public void whenDone(Runnable callback) {
        // Already finished: run the callback right away
        if (getResult() != null) {
            callback.run();
        }
        else {
            synchronized (callbackLock) {
                this.onComplete = callback;
            }
        }
    }

    @Override
    public void run() {
        if (cancelled.get()) {
            return;
        }
        DataResult result;
        try {
            final Object data = fetchData();
            result = new DataResult(data);
        }
        catch (final Exception e) {
            Logger2.d("Could not fetch data", e);
            result = new DataResult(null, e);
        }
        // A task cancelled mid-fetch drops its result, because cancel already fired the callback.
        if (!cancelled.get()) {
            synchronized (resultLock) {
                this.result = result;
            }
            notifyComplete();
        }
    }

}
