package wrappers;

/**
 * Holds a value.
 */
public abstract class Wrapper {
    private final Object value;

    protected Wrapper(Object value) {
        this.value = value;
    }
}
