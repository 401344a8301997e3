package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs tasks on the main thread, each as soon as all its preconditions are done,
 * in the order they were added.
 */
public class TaskQueue {
    private static TaskQueue instance;

    private final List<Task> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            runNow();
        }
    };

    public static synchronized TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    /**
     * Adds the task; it runs once its preconditions are done.
     */
    public void add(Task task) {
        task.queued(this);
        synchronized (waiting) {
            waiting.add(task);
        }
        runReady();
    }

    /**
     * Takes the task out of the queue if it is still waiting.
     *
     * @return True if it was waiting.
     */
    boolean remove(Task task) {
        synchronized (waiting) {
            return waiting.remove(task);
        }
    }

    public void enqueue(Task task) {
        add(task);
    }

    /**
     * Runs the waiting tasks whose preconditions are done.
     */
    void runReady() {
        handler.post(runner);
    }

    private void runNow() {
        while (true) {
            Task next = null;
            synchronized (waiting) {
                for (Iterator<Task> it = waiting.iterator(); it.hasNext(); ) {
                    Task t = it.next();
                    if (t.isReady()) {
                        it.remove();
                        next = t;
                        break;
                    }
                }
            }
            if (next == null) {
                return;
            }
            next.start();
        }
    }
}
