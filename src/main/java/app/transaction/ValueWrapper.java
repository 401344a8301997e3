/*
 * Wraps any object as a TransactionEvent.
 */
package app.transaction;

public class ValueWrapper implements TransactionEvent {
    private final Object value;

    public ValueWrapper(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // E.g. a String value gives app.transaction.ValueWrapper<java.lang.String>; a null value
        // leaves the brackets empty.
        return String.format("%s<%s>", getClass().getName(), value!=null? value.getClass().getName():"");
    }
}
