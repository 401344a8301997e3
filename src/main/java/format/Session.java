/*
 * Declares a session that binds to a Record to get a Range, accepts BlockNode roots and takes
 * suggestion text.
 */
package format;

import markdown.BlockNode;
import listeners.Listener;

public interface Session {

	Range bind(Record source);

	void setListener(Listener listener);

	boolean isReady();

	boolean isActive();

	void reset();

	boolean accept(BlockNode root);

	BlockNode current();

	void setText(CharSequence suggestion);
}
