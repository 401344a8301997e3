package tokens;

/**
 * A handle whose dispose() releases what it stands for (a subscription, a registration...); as an
 * AutoCloseable it is released at the end of a try-with-resources block (SurfaceRenderer).
 */
public abstract class BaseToken implements AutoCloseable {
    public abstract void dispose();

    @Override
    public void close() {
        dispose();
    }
}
