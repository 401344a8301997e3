/*
 * Lists the plugins the application loads through loadPluginList, showing a short flag string, a
 * type label and a tag for each, and opens a dialog with all its details when a row is tapped.
 * onCreate builds the adapter and click listener once, and onCreateView attaches them to the
 * inflated list. onResume starts a new load whose listener replaces the adapter contents.
 * showServiceDialog turns a plugin into a fixed-order array of strings, filling type-specific
 * fields from matching casts and leaving "-" otherwise, and ServiceDialogFragment maps that array
 * onto its labels by position.
 */
package app.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.AuthPlugin;
import se.evrivik.lib.mfr.plugin.BaseUrlPlugin;
import se.evrivik.lib.mfr.plugin.DebugPlugin;
import se.evrivik.lib.mfr.plugin.ExternalPlugin;
import se.evrivik.lib.mfr.plugin.InternalPlugin;
import se.evrivik.lib.mfr.plugin.WebAppPlugin;

import app.http.GroupListListener;
import app.launch.PluginInfo;

/**
 * A fragment for showing a list of services.
 */
public class DebugServicesFragment extends PluginHolder<DebugPlugin>
{
    /**
     * Built once in onCreate and reattached by each onCreateView.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private ServiceAdapter adapter;
    private ListView listView;

    public DebugServicesFragment()
    {
    }

    /**
     * The listener reads the adapter field at tap time, so it always looks up the row in the
     * current adapter.
     */
    private AdapterView.OnItemClickListener createItemClickListener()
    {
        class ListClickAdapter implements AdapterView.OnItemClickListener
        {
            public ListClickAdapter()
            {
            }

            @Override
            public void onItemClick( final AdapterView<?> a_parent, final View a_view, final int a_index, final long a_id )
            {
                // The cast holds because the load listener adds only PluginInfo objects.
                final PluginInfo plugin = (PluginInfo)adapter.getItem( a_index );

                showServiceDialog( plugin );
            }
        }
        return new ListClickAdapter();
    }

    private ServiceAdapter createAdapter()
    {
        return new ServiceAdapter(getActivity(), ResourceIdsTertiary.debugServiceItem);
    }

    @SuppressWarnings("unchecked")
    private void loadServices()
    {
        // Requires the hosting activity's application to be an MfrApplication; otherwise this cast
        // throws.
        final MfrApplication app = (MfrApplication)getActivity().getApplication();

        // The listener replaces the whole list when results arrive, so loading again on every
        // resume does not duplicate rows; an empty list leaves the adapter empty.
        GroupListListener l = new GroupListListener()
        {
            @Override
            public void onLoaded( final List a_plugins )
            {
                adapter.clear();
                for( Object plugin : a_plugins )
                {
                    // Each loaded item must be a PluginInfo, or this cast fails.
                    adapter.add( (PluginInfo) plugin );
                }
                adapter.notifyDataSetChanged();
            }
        };
        app.loadPluginList( false, l );
    }

    /**
     * The first matching test wins, so an object that matches more than one gets the earlier
     * label; one that is both InternalPlugin and AuthPlugin shows the internal label. Anything
     * matching none gets the "other" label.
     */
    private String getPluginTypeLabel( final PluginInfo a_plugin )
    {
        if( a_plugin instanceof InternalPlugin )
        {
            return getString( ResourceIds.pluginTypeInternal);
        }

        if( a_plugin instanceof WebAppPlugin )
        {
            return getString( ResourceIds.pluginTypeWebApp);
        }

        if( a_plugin instanceof ExternalPlugin )
        {
            return getString( ResourceIds.pluginTypeExternal);
        }

        if( a_plugin instanceof AuthPlugin )
        {
            return getString( ResourceIds.pluginTypeAuth);
        }

        return getString( ResourceIds.pluginTypeOther);
    }

    private static void setTextView( final String a_text,
                                     final int a_id,
                                     final View a_view )
    {
        ((TextView)a_view.findViewById( a_id )).setText( a_text );
    }

    private void showServiceDialog( final PluginInfo a_plugin )
    {
        // "-" marks a field that does not apply to this plugin's type and stays unless a branch
        // below sets it.
        String url = "-";
        String nativeUrl = "-";
        String appId = "-";
        String params = "-";
        String authMethod = "-";

        // Each instanceof test is independent, so one plugin can fill fields from several
        // branches.
        if( a_plugin instanceof BaseUrlPlugin )
        {
            // String.valueOf turns a null base URL into the text "null" instead of failing.
            url = String.valueOf(((BaseUrlPlugin)a_plugin).getBaseUrl());
        }

        if( a_plugin instanceof ExternalPlugin )
        {
            nativeUrl = String.valueOf(((ExternalPlugin)a_plugin).getNativeUrl());
        }

        if( a_plugin instanceof InternalPlugin )
        {
            InternalPlugin plugin = (InternalPlugin)a_plugin;

            appId = plugin.getAppId();
            params = plugin.getParams();
        }

        // This runs after the InternalPlugin branch, so for a plugin matching both, its url, app
        // id and params replace the earlier values.
        if( a_plugin instanceof AuthPlugin )
        {
            AuthPlugin plugin = (AuthPlugin)a_plugin;

            url = plugin.getUrl();
            appId = plugin.getAppId();
            authMethod = plugin.getAuthMethod();
            params = plugin.getParams();
        }

        // Twenty values whose order must match the labels array in ServiceDialogFragment, because
        // values are placed by index. Bits are shown in binary and the hash in hex: bits 5 show
        // "101", hash 255 shows "ff", and a hash of -1 shows "ffffffff".
        final String[] args = { a_plugin.getClass().getSimpleName() + " (" + getPluginTypeLabel( a_plugin ) + ")",
                                a_plugin.getId(),
                                a_plugin.getVersion(),
                                a_plugin.getSummary(),
                                a_plugin.getIconUrl(),
                                a_plugin.getTag(),
                                String.valueOf(a_plugin.getMinVersion()),
                                String.valueOf(a_plugin.getMaxVersion()),
                                String.valueOf(a_plugin.getOrder()),
                                String.valueOf(a_plugin.getRank()),
                                String.valueOf(a_plugin.isHidden()),
                                String.valueOf(a_plugin.isSecure()),
                                Integer.toBinaryString( a_plugin.getBits() ),
                                Integer.toHexString( a_plugin.getHash() ),
                                String.valueOf( a_plugin.getFlags() ),
                                url,
                                nativeUrl,
                                appId,
                                authMethod,
                                params };

        final Bundle bundle = new Bundle();
        bundle.putStringArray( ServiceDialogFragment.ServiceValues, args );

        final ServiceDialogFragment dialog = new ServiceDialogFragment();
        dialog.setArguments( bundle );
        // The values travel in the dialog's arguments, so a recreated dialog still has them.
        dialog.show( getActivity().getSupportFragmentManager(), "ServiceDialog");
    }

    @Override
    public void onCreate( final Bundle a_savedInstanceState )
    {
        super.onCreate( a_savedInstanceState );

        // Created once so the adapter and its rows survive view recreation.
        adapter = createAdapter();
        itemClickListener = createItemClickListener();
    }

    @Override
    public View onCreateView( final LayoutInflater a_inflater,
                              @Nullable final ViewGroup a_container,
                              @Nullable final Bundle a_savedInstanceState )
    {
        final View currentView = a_inflater.inflate( ResourceIdsTertiary.debugServices, a_container, false );

        listView = (ListView)currentView.findViewById( ResourceIdsPrimary.serviceList );
        listView.setAdapter( adapter );
        listView.setOnItemClickListener( itemClickListener );

        return currentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Starts a fresh plugin load each time the screen resumes; the list changes only when the
        // load listener runs.
        loadServices();
    }

    /**
     * Raw ArrayAdapter over PluginInfo; getView fills three fields per row, so the text view id
     * passed to the superclass does not fill the rows here.
     */
    private class ServiceAdapter extends ArrayAdapter
    {
        private final int itemLayout;

        ServiceAdapter( final Context a_context, final int a_layout )
        {
            super( a_context, a_layout, ResourceIdsPrimary.serviceItemTag);
            itemLayout = a_layout;
        }

        @SuppressWarnings("unchecked")
        @Override @NonNull
        public View getView( int a_position, @Nullable View a_convertView, @NonNull ViewGroup a_parent )
        {
            View convertView = a_convertView;

            // Inflates only when no recycled row is given; all three fields are set each time, so
            // reused rows show the current plugin.
            if( convertView == null )
            {
                convertView = getActivity().getLayoutInflater().inflate( itemLayout, a_parent, false );
            }

            final PluginInfo plugin = (PluginInfo)getItem( a_position );

            // Four characters in the fixed order mobile, global, hidden, secure, each a letter or
            // "-": a mobile, secure plugin shows "M--S", and one with none of these shows "----".
            setTextView( "" +
                         (plugin.isMobile() ? 'M' : '-' ) +
                         (plugin.isGlobal() ? 'G' : '-' ) +
                         (plugin.isHidden() ? 'H' : '-' ) +
                         (plugin.isSecure() ? 'S' : '-' ),
                         ResourceIdsPrimary.serviceItemFlags,
                         convertView );
            setTextView( getPluginTypeLabel( plugin ),
                         ResourceIdsPrimary.serviceItemType,
                         convertView );
            setTextView( plugin.getTag(),
                         ResourceIdsPrimary.serviceItemTag,
                         convertView );

            return convertView;
        }
    }

    /**
     * Public static with a public no-argument constructor so the fragment manager can recreate it
     * from its arguments.
     */
    public static class ServiceDialogFragment extends DialogFragment
    {
        /**
         * Argument key for the string array built by showServiceDialog.
         */
        static final String ServiceValues =
                "se.evrivik.lib.mfr.debug.ServiceDialogFragment.ServiceValues";

        public ServiceDialogFragment() {}

        @NonNull @Override
        public Dialog onCreateDialog( @Nullable final Bundle a_savedInstanceState )
        {
            // Expects at least twenty values, one per label; a shorter array would throw inside
            // the loop.
            final String[] values = getArguments().getStringArray( ServiceValues );
            final View dialogView = getActivity().getLayoutInflater()
                                           .inflate(ResourceIdsTertiary.debugServiceDialog, null, false );

            // Index order is class, id, version, summary, icon URL, tag, minimum and maximum
            // version, order, rank, hidden, secure, bits, hash, flags, URL, native URL, app id,
            // auth method and params.
            final int[] labels = {
                    ResourceIdsPrimary.serviceClass,
                    ResourceIdsPrimary.serviceId,
                    ResourceIdsPrimary.serviceVersion,
                    ResourceIdsPrimary.serviceSummary,
                    ResourceIdsPrimary.serviceIconUrl,
                    ResourceIdsPrimary.serviceTag,
                    ResourceIdsPrimary.serviceMinVersion,
                    ResourceIdsPrimary.serviceMaxVersion,
                    ResourceIdsPrimary.serviceOrder,
                    ResourceIdsPrimary.serviceRank,
                    ResourceIdsPrimary.serviceHidden,
                    ResourceIdsPrimary.serviceSecure,
                    ResourceIdsPrimary.serviceBits,
                    ResourceIdsPrimary.serviceHash,
                    ResourceIdsPrimary.serviceFlags,
                    ResourceIdsPrimary.serviceUrl,
                    ResourceIdsPrimary.serviceNativeUrl,
                    ResourceIdsPrimary.serviceAppId,
                    ResourceIdsPrimary.serviceAuthMethod,
                    ResourceIdsPrimary.serviceParams
                };

            // Each label gets the value at the same index.
            for( int i = 0; i < labels.length; i ++ )
            {
                setTextView( values[ i ], labels[ i ], dialogView );
            }

            // OK only closes the dialog; being cancelable also lets the back key close it.
            return new AlertDialog.Builder( getActivity() )
                    .setView( dialogView )
                    .setPositiveButton( ResourceIds.ok, null )
                    .setCancelable( true )
                    .create();
        }
    }
}
