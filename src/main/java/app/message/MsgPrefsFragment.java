package app.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import app.http.DataLoader;
import app.http.GroupListListener;
import app.http.RequestInterceptor;

import java.util.List;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.MsgPlugin;

/**
 * Settings page of the InternalMessage plugin: the message groups the message list offers
 * ("messagegroups"), each with a check box that turns its messages on or off.
 */
public class MsgPrefsFragment extends PluginHolder<MsgPlugin> {

    private ArrayAdapter<MessageGroup> adapter;
    private TextView emptyView;

    private class GroupAdapter extends ArrayAdapter<MessageGroup> {
        GroupAdapter(Context context) {
            super(context, ResourceIdsTertiary.msgGroupItemLayout, ResourceIdsPrimary.msgGroupCheck);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(ResourceIdsTertiary.msgGroupItemLayout, parent, false);
            }
            final MessageGroup group = getItem(position);
            CheckBox check = view.findViewById(ResourceIdsPrimary.msgGroupCheck);
            check.setOnCheckedChangeListener(null);
            check.setText(TextUtils.isEmpty(group.getGroupLabel()) ? group.getGroupName() : group.getGroupLabel());
            check.setChecked(MessageSettings.getInstance().isGroupEnabled(group.getBody()));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    MessageSettings.getInstance().setGroupEnabled(getContext(), group, checked);
                }
            });
            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIdsTertiary.msgPrefsLayout, container, false);
        ListView list = root.findViewById(ResourceIdsPrimary.msgGroupList);
        emptyView = root.findViewById(ResourceIdsPrimary.emptyText);
        list.setEmptyView(emptyView);
        adapter = new GroupAdapter(requireContext());
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        MfrApplication app = MfrApplication.getInstance();
        DataLoader loader = DataLoader.getLoader(app, MessageGroup.class, MessageGroup.getFactory(), app.getIdentity());
        emptyView.setText(ResourceIds.loadingText);
        loader.load(MsgPlugin.getMsgUri(), RequestInterceptor.CacheOrServer);
        loader.addCallback(new GroupListListener() {
            @Override
            public void onLoaded(List data) {
                if (adapter == null || !isAdded()) {
                    return;
                }
                adapter.clear();
                for (Object group : data) {
                    adapter.add((MessageGroup) group);
                }
                adapter.notifyDataSetChanged();
                emptyView.setText(ResourceIds.noMessageGroupsText);
            }
        });
    }
}
