package app.transaction;

import java.util.List;

/**
 * Transaction payload holding a list of parsed items (plugins, facilities, consumptions...).
 */
public class PluginResponse implements TransactionEvent {
    private final List items;

    public PluginResponse(List items) {
        this.items = items;
    }

    public List getData() {
        return items;
    }

    public List getItems() {
        return items;
    }

    public List getPlugins() {
        return items;
    }

    @Override
    public String toString() {
        return String.format("%s[%d items]", getClass().getSimpleName(), items != null ? items.size() : 0);
    }
}
