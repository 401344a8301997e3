package layout;

/**
 * An element of a layout.
 */
public interface LayoutElement {
    /**
     * @return True if the element is attached to its layout.
     */
    boolean isAttached();

    boolean isXAxis();

    String getAxisId();
}
