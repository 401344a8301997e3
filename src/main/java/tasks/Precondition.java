package tasks;

/**
 * A condition tasks wait for. A task in the {@link TaskQueue} runs once all its
 * preconditions are done; a task fulfils its postcondition when it succeeds.
 */
public class Precondition {
    private boolean done;

    public Precondition() {
    }

    public synchronized boolean isDone() {
        return done;
    }

    /**
     * Marks the condition as not done, so that tasks waiting for it wait again.
     */
    public synchronized void reset() {
        done = false;
    }

    /**
     * Marks the condition as done and lets the queue run the tasks that waited for it.
     */
    public void fulfill(TaskQueue queue) {
        synchronized (this) {
            done = true;
        }
        if (queue != null) {
            queue.runReady();
        }
    }
}
