package collection;

/**
 * Something whose contents can be cleared.
 */
public interface Clearable {

    void clear();
}
