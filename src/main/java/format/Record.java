/*
 * Declares a record with validity, start and end, size, text and a Session.
 */
package format;

public interface Record {

	boolean isValid();

	int getStart();
	int getEnd();

	int getWidth();
	int getHeight();

	CharSequence getText();

	Session getSession();

}
