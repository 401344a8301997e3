/*
 * MsgPlugin connects the message screens to the app. register migrates and loads the shared
 * MessageSettings, adds a group listener that refreshes the app event bus on each settings change,
 * and registers a bus subscriber that writes the message list request parameters. unregister
 * removes the same two listener objects, so register and unregister are meant to be called as a
 * pair. createFragment chooses a details or web view fragment from bundle keys and otherwise
 * defers to the superclass. Static helpers build the message loader and the list URI from the
 * MfrApplication singleton.
 */
package se.evrivik.lib.mfr.plugin;

import app.http.DataLoader;
import app.http.GroupListListener;

import util.Filters;

import params.ParamWriter;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.message.Message2;
import app.message.MessageSettings;
import app.message.MessageDetailsFragment;
import app.message.MsgListFragment;
import app.message.MsgPrefsFragment;
import app.message.MsgWebViewFragment;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.CompanyHeaderConnection;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.BasePluginFragment;

public class MsgPlugin extends InternalPlugin {

    /**
     * Listen for changes to the group filter.
     */
    private MessageSettings.GroupListener groupsChangedListener = new MessageSettings.GroupListener() {

        @Override
        public void onSettingsChanged( MessageSettings iSettings ) {
            // After a filter group change, the bus is refreshed so later work sees the new groups.
            getAppContext().getEventBus().refresh();
        }
    };

    /**
     *  Write the message list params when asked for.
     */
    private Filters.BusSubscriber paramsListener = new Filters.BusSubscriber() {

        @Override
        public boolean onEvent( Object iParamWriter ) {
            // The bus hands over an untyped Object; this cast assumes every event is a
            // ParamWriter, so any other type throws ClassCastException.
            return writeParams( (ParamWriter) iParamWriter );
        }

        public boolean writeParams( ParamWriter iParams ) {

            MessageSettings messageSettings = MessageSettings.getInstance();

            iParams.put( "message_savemode", "replace" );
            iParams.put( "message_plugin_id", getId() );

            // Groups become indexed keys in iteration order: groups "a" and "b" give
            // message_groupname[0]=a and message_groupname[1]=b. With no groups, only the two
            // fixed keys above are written.
            int i = 0;
            for ( String group : messageSettings.filterGroups.getGroups() )
                iParams.put( "message_groupname[" + ( i++ ) + "]", group );

            return false;
        }
    };

    public MsgPlugin( JSONObject iJson, Uri iBase ) throws JSONException {
        super( iJson, iBase );
    }

    /**
     * Create a new message loader.
     * @return Returns new message loader.
     */
    public static DataLoader createMsgLoader() {
        MfrApplication rootActivity  = getAppContext();
        CompanyHeaderConnection identity = rootActivity.getIdentity();

        return DataLoader.getLoader( rootActivity, Message2.class, Message2.factory(), identity );
    }

    /**
     * Get the application context.
     *
     * @return Returns the application context.
     */
    private static MfrApplication getAppContext() {
        MfrApplication rootActivity = MfrApplication.getInstance();
        return rootActivity;
    }

    /**
     * Get the message list url.
     *
     * @return Returns the message list url.
     */
    public static Uri getMsgUri() {
        MfrApplication rootActivity = getAppContext();
        // The resource string is a format filled with the registration id first and the
        // registration name second.
        return Uri.parse( rootActivity.getString( ResourceIds.msgListUrl
                , rootActivity.getRegistrationId(), rootActivity.getRegistrationName() ) );
    }

    // OVERRIDABLE PUBLIC METHODS

    @Override
    public MsgListFragment getPage() {
        return new MsgListFragment();
    }

    @Override
    public MsgPrefsFragment getSettingsFragment() {
        return new MsgPrefsFragment();
    }

    @Override
    public boolean isEnabled() {
        // Returns true whatever the parameters are.
        return true;
    }

    @Override
    public BasePluginFragment createFragment( Bundle iArgs ) {

        if ( iArgs != null ) {

            // The keys are checked in order, so a bundle holding both keys gets the details
            // fragment. A null bundle, or one with neither key, falls through to the superclass.
            if ( iArgs.containsKey( "se.evrivik.lib.mfr.MsgDetailsFragment.MsgId" ) )
                return new MessageDetailsFragment();

            if ( iArgs.containsKey( "se.evrivik.lib.mfr.MsgWebViewFragment.MsgUri" ) )
                return new MsgWebViewFragment();
        }

        return super.createFragment( iArgs );
    }

    /**
     * Register listeners for messages and groups.
     */
    @Override
    public void register() {
        MfrApplication rootActivity = getAppContext();
        MessageSettings messageSettings = MessageSettings.getInstance();

        // migrate runs before loadAll, so the load reads the migrated settings.
        messageSettings.migrate( rootActivity );
        messageSettings.loadAll( rootActivity );
        // Both listeners are field instances, so unregister removes exactly the objects added
        // here.
        messageSettings.addListener( groupsChangedListener );

        rootActivity.getEventBus().register( paramsListener );
    }

    /**
     * Un-register listeners for messages and groups.
     */
    @Override
    public void unregister() {
        MfrApplication rootActivity = getAppContext();
        MessageSettings messageSettings = MessageSettings.getInstance();

        messageSettings.removeListener( groupsChangedListener );
        rootActivity.getEventBus().unregister( paramsListener );
    }

    /**
     * Base class for message group change callbacks.
     */
    public abstract static class MsgGroupsCallback extends GroupListListener {

        @Override
        public void onGroupsChanged( List<String> iGroupNames ) {
            // When the group list changes, read messages are pruned against the new group names,
            // using the application singleton as context.
            Message2.pruneRead( MsgPlugin.getAppContext(), iGroupNames );
        }
    }



}
