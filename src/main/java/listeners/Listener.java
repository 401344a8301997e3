package listeners;

/**
 * Listener a format.Session is given; nothing in the tree calls a member of it.
 */
public interface Listener {
}
