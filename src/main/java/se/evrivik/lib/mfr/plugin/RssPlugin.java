package se.evrivik.lib.mfr.plugin;

import app.feed.FeedConfig;
import app.media.JsonUtil;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.NewsDetailsFragment;
import se.evrivik.lib.mapfragment.NewsListFragment;
import se.evrivik.lib.mapfragment.NewsFragment;
import se.evrivik.lib.mapfragment.BasePluginFragment;

import logging.Logger2;

/**
 * Displays news from RSS news feeds.
 *
 * Parameters:
 * <ul>
 *     <li>"feeds": (required) The list of feeds to load.</li>
 *     <li>"emptytext": (optional) Text to show when there are no news.</li>
 *     <li>"loadtext": (optional) Text to show while loading.</li>
 *     <li>"pickfeedtext": (optional) Text to show when picking a feed.</li>
 * </ul>
 *
 */
@SuppressWarnings("all")
public class RssPlugin extends InternalPlugin {

    // VARIABLES

    private ArrayList feeds;
    private String loadText;
    private String emptyText;
    private String pickFeedText;

    // CONSTRUCTORS

    /**
     * Create a new plugin from its configuration.
     *
     * @param json (required) The plugin configuration.
     * @param baseUri   (optional) The base URI.
     * @throws JSONException Thrown if the JSON is malformed.
     */
    public RssPlugin( JSONObject json, Uri baseUri ) throws JSONException {
        super( json, baseUri );
    }

    // PUBLIC METHODS

    @Override
    public void setParams( String params ) {
        super.setParams( params );

        feeds = null;
        emptyText = null;
        loadText = null;
        pickFeedText = null;

        if ( !TextUtils.isEmpty( params ) ) {

            if ( null == feeds )
                feeds = new ArrayList<FeedConfig>();

            else
                feeds.clear();

            try {
                JSONObject p = new JSONObject( params );
                JSONArray feedDefs = p.getJSONArray( "feeds" );

                for ( int i = 0; i < feedDefs.length(); i++ ) {

                    JSONObject feedDef = feedDefs.getJSONObject( i );
                    FeedConfig feed = new FeedConfig( feedDef );

                    feeds.add( feed );
                }

                emptyText = JsonUtil.getStringOrNull( p, "emptytext" );
                loadText  = JsonUtil.getStringOrNull( p, "loadtext" );
                pickFeedText  = JsonUtil.getStringOrNull( p, "pickfeedtext" );

            } catch ( Exception e ) {
                Logger2.error( "Plugin " + getId() + " could not parse RSS feeds from parameters: " + params, e );
            }
        }
    }

    public String getEmptyText() {
        return emptyText;
    }

    public List getFeeds() {
        return feeds;
    }

    public String getLoadText() {
        return loadText;
    }

    public String getPickFeedText() {
        return pickFeedText;
    }

    // OVERRIDDEN PUBLIC METHODS

    @Override
    public NewsFragment getPage() {
        return new NewsFragment();
    }

    @Override
    public BasePluginFragment getPageForStep( int step ) {

        if ( step == 2 )
            return new NewsListFragment();

        return super.getPageForStep( step );
    }

    @Override
    public BasePluginFragment createFragment( Bundle iArgs ) {

        if ( iArgs != null ) {
            if ( iArgs.containsKey( "se.evrivik.lib.mfr.NewsDetailsFragment.Link" ) )
                return new NewsDetailsFragment();
        }

        return super.createFragment( iArgs );
    }

}
