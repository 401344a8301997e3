/*
 * Turns every load error into a successful load of an empty immutable list, so implementers never
 * receive the error type.
 */
package app.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Version of list listener that will show empty list instead of showing errors.
 */
public abstract class GroupListListener implements LoaderListener {
    private boolean errorDelivered;

    @Override
    public void onError(ErrorType errorType) {
        errorDelivered = true;
        try {
            onLoaded(Collections.emptyList());
        } finally {
            errorDelivered = false;
        }
    }

    /**
     * Passes the ids of the loaded items, if any, ({@link KeyedItem#getBody()}) to {@link #onGroupsChanged(List)}.
     */
    @Override
    public void onLoaded(List data) {
        List<String> ids = new ArrayList<>();
        for (Object item : data) {
            if (item instanceof KeyedItem) {
                ids.add(((KeyedItem) item).getBody());
            }
        }
        // An error delivers an empty list, which tells nothing about the items; a successful empty load is passed on.
        if (!errorDelivered || !ids.isEmpty()) {
            onGroupsChanged(ids);
        }
    }

    /**
     * Told the ids of the items each load delivered.
     */
    public void onGroupsChanged(List<String> ids) {
    }
}
