/*
 * Holds one fetch's data, or null data plus the exception on failure.
 */
package app.datafeed;

public class DataResult {

    public final Object data;
    public final Exception error;

    DataResult(Object data) {
        this(data, null);
    }

    DataResult(Object data, Exception error) {
        this.data = data;
        this.error = error;
    }

}
