/*
 * Declares an element that exposes its text and a Session.
 */
package format;

public interface Item {

	CharSequence text();
	Session getSession();

}
