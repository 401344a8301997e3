/*
 * List block storing a start number and a delimiter character, both unchecked and zero until set;
 * accept dispatches to visitOrderedList.
 */
package markdown;

public class OrderedList extends ListBlock {

    /**
     * Kept as given; nothing here adjusts it when items are added or removed.
     */
    private int startNumber;

    private char delimiter;

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitOrderedList(this);
    }

    public char getDelimiter() {
        return this.delimiter;
    }

    public int getStartNumber() {
        return this.startNumber;
    }

    public void setDelimiter(final char delimiter) {
        this.delimiter = delimiter;
    }

    public void setStartNumber(final int startNumber) {
        this.startNumber = startNumber;
    }

}
