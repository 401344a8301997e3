package app.message;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.http.DataLoader;
import app.http.GroupListListener;
import app.http.RequestInterceptor;

import java.util.List;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mfr.plugin.MsgPlugin;

/**
 * Badge on the home screen header with the number of unread messages that pass the user's group
 * filter; hidden when there are none. Tapping it opens the message list.
 */
public class MessageBadge {

    private final MfrApplication host;
    private final View view;
    private final MsgPlugin plugin;
    private final MessageFilter filter = new MessageFilter();
    private final DataLoader store;

    public MessageBadge(MfrApplication host, View view, MsgPlugin plugin) {
        this.host = host;
        this.view = view;
        this.plugin = plugin;
        this.store = MsgPlugin.createMsgLoader();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBadge.this.host.getDataStore().launch(MessageBadge.this.plugin, null);
            }
        });
        show(store.getData());
    }

    /** Reloads the messages and shows the new count. */
    public void refresh() {
        Uri uri = MsgPlugin.getMsgUri();
        if (!store.isLoading()) {
            store.load(uri, RequestInterceptor.CacheOrServer);
        }
        // Called at once when no load runs, else when the load is done.
        store.addCallback(new GroupListListener() {
            @Override
            public void onLoaded(List data) {
                show(data);
            }
        });
    }

    private void show(List data) {
        int unread = 0;
        if (data != null) {
            for (Object item : filter.applyFilter(data)) {
                if (!((Message) item).isRead(host)) {
                    unread++;
                }
            }
        }
        if (view instanceof TextView) {
            ((TextView) view).setText(String.valueOf(unread));
        }
        view.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }
}
