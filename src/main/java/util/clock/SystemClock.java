/*
 * Clock that reads wall-clock time in milliseconds since the epoch, through one lazily created
 * shared instance.
 */
package util.clock;

public class SystemClock implements Clock {

    private static SystemClock instance;

    private SystemClock() {

    }

    public static SystemClock getInstance() {
        if (instance == null) {
            instance = new SystemClock();
        }

        return instance;
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
