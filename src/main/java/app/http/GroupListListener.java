/*
 * Turns every load error into a successful load of an empty immutable list, so implementers never
 * receive the error type.
 */
package app.http;

import java.util.Collections;

/**
 * Version of list listener that will show empty list instead of showing errors.
 */
public abstract class GroupListListener implements LoaderListener {
    @Override
    public void onError(ErrorType errorType) {
        onLoaded(Collections.emptyList());
    }
}
