package debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.auth.AuthData;
import app.http.GroupListListener;
import app.launch.PluginInfo;

import java.util.List;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.AuthPlugin;
import se.evrivik.lib.mfr.plugin.DebugPlugin;

/**
 * Debug step 7: the account state of each auth plugin of the plugin list, from the auth data the
 * app holds for it (user, token type and expiry, flags). Tokens themselves are not shown.
 */
public class DebugAccountFragment extends PluginHolder<DebugPlugin> {

    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIdsTertiary.debugAccounts, container, false);
        ListView list = view.findViewById(ResourceIdsPrimary.accountList);
        TextView empty = view.findViewById(ResourceIdsPrimary.accountListEmpty);
        empty.setText(ResourceIds.noAccountsText);
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<>(requireContext(), ResourceIdsTertiary.debugTextItem, ResourceIdsPrimary.debugItemText);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final MfrApplication app = MfrApplication.getInstance();
        app.loadPluginList(false, new GroupListListener() {
            @Override
            public void onLoaded(List plugins) {
                if (adapter == null || !isAdded()) {
                    return;
                }
                adapter.clear();
                for (Object item : plugins) {
                    if (item instanceof AuthPlugin) {
                        PluginInfo plugin = (PluginInfo) item;
                        adapter.add(describe(plugin, app.getPluginLoader().getAuthData(plugin.getPluginId())));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private String describe(PluginInfo plugin, AuthData data) {
        StringBuilder text = new StringBuilder();
        text.append(plugin.getTitle()).append(" (").append(plugin.getPluginId()).append(")\n");
        if (data == null) {
            text.append(getString(ResourceIds.notLoggedInText));
            return text.toString();
        }
        text.append("user: ").append(data.getUserName()).append(" / ").append(data.getUserId()).append('\n');
        text.append("token: ").append(data.getToken() != null ? data.getTokenType() : "-").append('\n');
        text.append("expires: ").append(data.getExpires()).append('\n');
        text.append("refresh token: ").append(data.getRefreshToken() != null).append('\n');
        text.append("external ids: ").append(data.getExternalIdentifiers()).append('\n');
        text.append("verified: ").append(data.isMfrVerified()).append(", auto logged out: ").append(data.isAutoLoggedOut());
        return text.toString();
    }
}
