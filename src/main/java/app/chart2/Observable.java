/*
 * Contract for a named, countable value that accepts observers, reports whether it holds data and
 * can suspend updates.
 */
package app.chart2;

/**
 * Base interface for all observable objects
 */
public interface Observable extends app.framework.ServiceProvider {

	void suspendUpdates(boolean keepPendingUpdates);

	/**
	 * Gets the Name.
	 *
	 * @return the name
	 */
	String getName();

	/**
	 * Gets the Data Series Count
	 *
	 * @return the count
	 */
	int getCount();

	void addObserver(Observer observer);

	boolean hasData();

	void removeObserver(Observer observer);

}
