package app.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.http.DataLoader;
import app.http.RequestInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.MsgPlugin;

/**
 * Main page of the InternalMessage plugin: the messages of the message list that pass the user's
 * group filter, newest first. A tap opens the message details.
 */
public class MsgListFragment extends PluginHolder<MsgPlugin> {

    private final MessageFilter filter = new MessageFilter();
    private ArrayAdapter<Message> adapter;
    private TextView emptyView;

    private class MessageAdapter extends ArrayAdapter<Message> {
        MessageAdapter(Context context) {
            super(context, ResourceIdsTertiary.msgListItemLayout, ResourceIdsPrimary.messageTitle);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(ResourceIdsTertiary.msgListItemLayout, parent, false);
            }
            getItem(position).bindView(view, getContext(), true, true, true);
            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIdsTertiary.msgListLayout, container, false);
        ListView list = root.findViewById(ResourceIdsPrimary.msgList);
        emptyView = root.findViewById(ResourceIdsPrimary.emptyText);
        list.setEmptyView(emptyView);
        adapter = new MessageAdapter(requireContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                args.putString("se.evrivik.lib.mfr.MsgDetailsFragment.MsgId", adapter.getItem(position).getId());
                showWidget(args);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessages();
    }

    private void loadMessages() {
        final DataLoader loader = MsgPlugin.createMsgLoader();
        emptyView.setText(ResourceIds.loadingText);
        loader.load(MsgPlugin.getMsgUri(), RequestInterceptor.CacheOrServer);
        loader.addCallback(new MsgPlugin.MsgGroupsCallback() {
            @Override
            public void onLoaded(List data) {
                super.onLoaded(data);
                if (adapter == null || !isAdded()) {
                    return;
                }
                showMessages(data);
            }
        });
    }

    private void showMessages(List data) {
        List<Message> messages = new ArrayList<>();
        for (Object item : filter.applyFilter(data)) {
            messages.add((Message) item);
        }
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message l, Message r) {
                return r.getFrom().compareTo(l.getFrom());
            }
        });
        adapter.clear();
        adapter.addAll(messages);
        adapter.notifyDataSetChanged();
        emptyView.setText(ResourceIds.noMessagesText);
    }
}
