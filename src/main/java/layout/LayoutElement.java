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

    /** True when the element runs along the width of the chart. */
    boolean isHorizontal();

    String getAxisId();
}
