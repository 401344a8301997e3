/*
 * Immutable width and height pair that is compared by value, with shared ZERO and ONE instances.
 */
package util.callbacks;

public final class Size {
    public final static Size ZERO = new Size(0, 0);
    public final static Size ONE = new Size(1, 1);

    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isZero() {
        // Compares values rather than identity, so new Size(0, 0).isZero() is true even though it
        // is not the ZERO instance.
        return (width == ZERO.width) && (height == ZERO.height);
    }

    public boolean isOne() {
        return (width == ONE.width) && (height == ONE.height);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // A null argument or one of another class is never equal.
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        Size size = (Size) obj;
        return height == size.height && width == size.width;
    }

    @Override
    public int hashCode() {
        // For width 2 and height 3 this gives 31 * 2 + 3 = 65, and equal sizes always give equal
        // hashes.
        int result = width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        return "Size{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }
}
