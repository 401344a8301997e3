/*
 * Broadcasts log calls from one static entry point to every tree held in a shared array. LogTree
 * declares four logging levels. LogBroadcaster implements each level by reading the current array
 * from getTrees and calling the same level on every tree in turn, giving each tree its own copy of
 * the arguments.
 */
package app.log;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class LogRouter {

    private static final ArrayList<LogTree> treeList = new ArrayList<LogTree>();
    /**
     * Volatile so a thread calling getTrees sees the most recently assigned array without locking;
     * each broadcast loop keeps iterating the array it read when it started.
     */
    private static volatile LogTree[] treeArray = new LogTree[0];

    public static final LogBroadcaster broadcaster = new LogBroadcaster();

    /**
     * Returns the array itself, so changing its elements would change what every later broadcast
     * reaches.
     */
    public static final LogTree[] getTrees() {
        return treeArray;
    }

    public static abstract class LogTree {
        private final ThreadLocal<String> tag = new ThreadLocal<>();

        public abstract void verbose(String msg, Object... args);

        public abstract void error(Throwable t, String msg, Object... args);

        public abstract void info(String msg, Object... args);

        public abstract void debug(String msg, Object... args);

    }

    // Forwards every call to each registered tree.
    public static final class LogBroadcaster extends LogTree {

        private LogBroadcaster() {
        }

        @Override
        public void verbose(String msg, Object... args) {
            for (LogTree log : getTrees()) {
                // Each tree gets a fresh copy, so one tree altering its arguments cannot change
                // what later trees receive; args must not be null because its length is read.
                log.verbose(msg, Arrays.copyOf(args, args.length));
            }
        }

        @Override
        public void error(Throwable t, String msg, Object... args) {
            for (LogTree log : getTrees()) {
                log.error(t, msg, Arrays.copyOf(args, args.length));
            }
        }

        @Override
        public void info(String msg, Object... args) {
            for (LogTree log : getTrees()) {
                log.info(msg, Arrays.copyOf(args, args.length));
            }
        }

        @Override
        public void debug(String msg, Object... args) {
            for (LogTree log : getTrees()) {
                log.debug(msg, Arrays.copyOf(args, args.length));
            }
        }

    }

}
