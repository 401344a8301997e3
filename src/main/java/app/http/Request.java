/*
 * The load of one item's image, with a listener told when it changes state.
 */
package app.http;

import android.net.Uri;

public class Request extends ImageLoader {

    /**
     * Told when a request has changed, for instance when its image has been loaded.
     */
    public interface Listener {
        void onChanged(Request request);
    }

    public Request(Uri uri, HttpConfig configurer) {
        super(uri, -1, -1, configurer, RequestInterceptor.CacheOrServer);
    }
}
