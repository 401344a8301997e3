package tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A unit of work run by the {@link TaskQueue} once its preconditions are done. The task
 * ends by calling {@link #succeed()} (which fulfils its postcondition) or {@link #fail()}.
 */
public abstract class Task {

    /**
     * Told how a task ended.
     */
    public interface TaskCallback {
        void onSuccess();

        void onFailure();
    }

    private final List<Precondition> preconditions = new ArrayList<>();
    private Precondition postcondition;
    private TaskCallback callback;
    private TaskQueue queue;
    private boolean finished;

    /**
     * Does the work; must end with {@link #succeed()} or {@link #fail()}, now or later.
     */
    protected abstract void execute();

    protected Precondition getPrecondition() {
        return null;
    }

    protected Precondition[] getPreconditions() {
        return preconditions.toArray(new Precondition[0]);
    }

    public void setPreconditions(Precondition[] conditions) {
        preconditions.clear();
        if (conditions != null) {
            addPreconditions(conditions);
        }
    }

    public void addPreconditions(Precondition... conditions) {
        for (Precondition p : conditions) {
            if (p != null) {
                preconditions.add(p);
            }
        }
    }

    public void setPostcondition(Precondition postcondition) {
        this.postcondition = postcondition;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * @return True if all preconditions are done.
     */
    boolean isReady() {
        Precondition single = getPrecondition();
        if (single != null && !single.isDone()) {
            return false;
        }
        Precondition[] all = getPreconditions();
        if (all != null) {
            for (Precondition p : all) {
                if (p != null && !p.isDone()) {
                    return false;
                }
            }
        }
        return true;
    }

    void queued(TaskQueue queue) {
        this.queue = queue;
        this.finished = false;
    }

    void start() {
        execute();
    }

    /**
     * Takes the task out of its queue if it has not run yet; it then ends without a callback.
     */
    public void cancel() {
        if (queue != null && queue.remove(this)) {
            finished = true;
        }
    }

    /**
     * Ends the task successfully: fulfils the postcondition and tells the callback.
     */
    public void succeed() {
        if (finished) {
            return;
        }
        finished = true;
        if (postcondition != null) {
            postcondition.fulfill(queue);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Ends the task as failed; the postcondition stays not done.
     */
    public void fail() {
        if (finished) {
            return;
        }
        finished = true;
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Ends the task successfully.
     */
    public void finish() {
        succeed();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(getPreconditions());
    }
}
