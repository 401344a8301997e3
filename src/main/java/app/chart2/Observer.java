package app.chart2;

/**
 * Interface to be implemented by objects observing an {@link Observable}
 * whenever changes in the object occur.
 */
public interface Observer {

	/**
	 *
	 * @param observable the observable object that was updated.
	 * @param update the updated argument, as passed to the notifyObservers call.
	 */
	public void onChanged(Observable observable, int update);

}
