package app.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import util.Predicate;

/**
 * Message filter.
 * Keeps messages that have no group ids, or at least one group id that is enabled.
 */

public class MessageFilter extends Predicate {

    private final MessageSettings settings = MessageSettings.getInstance();

    @Override
    public boolean accept(Object obj) {
        return matches((Message) obj);
    }

    /** Apply the filter to a list of messages. */
    public List applyFilter(List data) {
        ArrayList tmp = new ArrayList<>(data);
        filter(tmp);
        return tmp;
    }

    /** Tests if a message should be shown by this filter by checking if it has
     * any group ids which are "wanted" by the user. */
    public boolean matches(Message message) {
        Set<String> msgGroups = message.getGroupIds();
        if (msgGroups.isEmpty()) {
            return true;
        }
        Set<String> enabledIds = settings.filterGroups.getIds();
        for (String id : msgGroups) {
            if (enabledIds.contains(id)) {
                return true;
            }
            if (settings.isGroupEnabled(id)) {
                // Else rely on user settings.
                return true;
            }
        }
        return false;
    }
}
