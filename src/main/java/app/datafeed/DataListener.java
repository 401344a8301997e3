/*
 * Receives each DataResult that DataManager delivers to registered listeners.
 */
package app.datafeed;

public interface DataListener {

    public void onData(DataResult results);

}
