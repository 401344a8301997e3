/*
 * Loads the list of launchable plugins and their icon and background images through the
 * transaction framework, keeps the parsed list in memory and in a database cache keyed by source
 * URI, and answers lookups over that list. PluginManager is registered under one tag key and acts
 * as request factory, response parser and cache provider: createRequest builds the HTTP request,
 * createResponse parses the plugin JSON or image bytes, and the nested PluginCache restores and
 * stores results. Every change to the in-memory list goes through notifyChanges, which merges,
 * fires per-plugin added and removed callbacks via ChangeCollector, and posts the new snapshot to
 * listeners on the main thread.
 */
package se.evrivik.lib.mapfragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AuthPluginInfo;
import app.http.HttpConfig;
import app.http.WebCookies;
import app.launch.ImageRequest;
import app.launch.LaunchMode;
import app.launch.PluginInfo;
import logging.Logger2;
import app.media.AppExecutors;
import app.statistics.StatisticsDatabase;
import app.transaction.CacheProvider;
import app.transaction.CacheStore;
import app.transaction.Column;
import app.transaction.CompoundKey;
import app.transaction.DataRequest;
import app.transaction.Database;
import app.transaction.PluginResponse;
import app.transaction.RequestFactory;
import app.transaction.ResponseParser;
import app.transaction.ResponseWrapper;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionManager;
import app.transaction.TransactionResult;
import util.CollectionUtils;
import util.Filters;

import se.evrivik.lib.mfr.plugin.AuthPlugin;
import se.evrivik.lib.mfr.plugin.ExternalPlugin;
import se.evrivik.lib.mfr.plugin.InternalPlugin;
import se.evrivik.lib.mfr.plugin.PluginGridPlugin;
import se.evrivik.lib.mfr.plugin.WebAppPlugin;

public class PluginManager implements RequestFactory, CacheProvider, ResponseParser
{
	/**
	 * Root key for all plugin transactions; getCache hands out the single PluginCache for keys
	 * whose parent matches it, and the icon cache directory is named after its string form.
	 */
	private static final CompoundKey PLUGIN_TAG         = CompoundKey.of( "mfr", "tx" );
	/**
	 * Qualified key for fetching the plugin list; its transactions carry the list URI under
	 * mfr.loadplugin.uri.
	 */
	private static final CompoundKey LOAD_PLUGINS_TAG   = CompoundKey.withQualifier( PLUGIN_TAG, "load_plugins" );
	/**
	 * Qualified key shared by icon and background image fetches, which are told apart by the
	 * mfr.loadicon.type extra, icon or background.
	 */
	private static final CompoundKey LOAD_PLUGIN_ICON_TAG = CompoundKey.withQualifier( PLUGIN_TAG, "load_plugin_icon" );

	/**
	 * Set as the callback of every request built in createRequest.
	 */
	private final HttpConfig requestSource;
	/**
	 * Receives a PluginList snapshot on the main thread each time a merge changes the plugin list.
	 */
	private final Filters  listeners;
	private final MfrApplication app;

	/**
	 * Sole holder of the in-memory plugin list; every lookup here reads a copy from it.
	 */
	private final PluginCache cache;

	PluginManager( MfrApplication app, HttpConfig httpConfig )
	{
		this.app = app;

		requestSource = httpConfig;
		listeners = new Filters();
		// The cache constructor reads this manager's app and plugin tag, so app must be assigned
		// before this line.
		cache = new PluginCache( this );
	}

	/**
	 * Copy plugin (launch) parameters from the plugin URI query.
	 *
	 * @param pluginUri Plugin entry point URI.
	 * @param bundle    Parameter bundle to copy parameters to.
	 */
	public static void copyQueryToBundle( Uri pluginUri, Bundle bundle )
	{
		// Parameters named type, internal_app_id or guid are skipped because findByQuery reads
		// them from the URI; for example ?type=AUTH&view_type=2&title=x puts only view_type as int
		// 2 and title as string x.
		for( String name : WebCookies.getQueryNames( pluginUri ) )
		{
			String value = pluginUri.getQueryParameter( name );

			switch( name )
			{
				// Consumed by the PluginManager
				case "type":
				case "internal_app_id":
				case "guid":
					continue;

				default:
					// Only names accepted by isIntParam are parsed as int; a value that isn't a
					// decimal integer makes Integer.parseInt throw NumberFormatException, leaving
					// the bundle partly filled.
					if( isIntParam( name ) )
						bundle.putInt( name, Integer.parseInt( value ) );
					else
						bundle.putString( name, value );
			}
		}
	}

	/**
	 * Builds a PluginInfo from one JSON item and, when it has an icon or background URI, attaches
	 * an image request whose extras carry the plugin id, image type, image URI and the source list
	 * URI, the four values PluginCache uses to find and store the cached file. JSONException
	 * propagates to the caller, and a null plugin is returned as is.
	 */
	private PluginInfo parsePlugin( JSONObject json, String pluginUri ) throws JSONException
	{
		// Create the plugin object
		PluginInfo result = app.getPluginManager().createPlugin( json );

		if( result != null )
		{
			if ( result.getIconUri() != null )
			{
				Map<String, Object> extra = new HashMap<>();
				extra.put( "mfr.loadicon.plugin_id", result.getId() );
				extra.put( "mfr.loadicon.type", "icon" );
				extra.put( "mfr.loadicon.uri", result.getIconUri().toString() );
				extra.put( "mfr.loadplugin.uri", pluginUri );

				// Both image requests use LOAD_PLUGIN_ICON_TAG with the cache-and-server policy,
				// so they come back through the icon branches of createRequest, createResponse and
				// PluginCache.
				result.setIconRequest(
						new ImageRequest( LOAD_PLUGIN_ICON_TAG, extra, null, Transaction.CachePolicy.TX_CACHE_AND_SERVER ) );
			}

			if ( result.getBackgroundUri() != null )
			{
				Map<String, Object> extra = new HashMap<>();
				extra.put( "mfr.loadicon.plugin_id", result.getId() );
				extra.put( "mfr.loadicon.type", "background" );
				extra.put( "mfr.loadicon.uri", result.getBackgroundUri().toString() );
				extra.put( "mfr.loadplugin.uri", pluginUri );

				result.setBackgroundRequest(
						new ImageRequest( LOAD_PLUGIN_ICON_TAG, extra, null, Transaction.CachePolicy.TX_CACHE_AND_SERVER ) );
			}
		}

		return result;
	}

	/**
	 * True only for view_type and se.evrivik.lib.mfr.TargetRequest, the two launch parameters
	 * stored as int.
	 */
	private static boolean isIntParam( String name  )
	{
		if( name.equals( "view_type" ) )
			return true;
		else if( name.equals( "se.evrivik.lib.mfr.TargetRequest" ) )
			return true;
		else
			return false;
	}

	/**
	 * Builds the HTTP request for both plugin transaction kinds from a URI in the transaction
	 * extras: the list URI for plugin loads, the image URI for icon loads. Both use the
	 * transaction-package ImageRequest type with requestSource as callback; any other key yields
	 * null.
	 */
	@Override
	public DataRequest createRequest(
			Transaction tx, TransactionEvent event )
	{
		if( LOAD_PLUGINS_TAG.sameAs( tx.getKey() ) )
		{
			// Create the request
			Uri              uri     = Uri.parse( ( String ) tx.getExtras().get( "mfr.loadplugin.uri" ) );
			app.transaction.ImageRequest request = new app.transaction.ImageRequest();
			request.setCallback( requestSource );
			request.setUri( uri );
			return request;
		}

		else if ( LOAD_PLUGIN_ICON_TAG.sameAs( tx.getKey() ) )
		{
			// Create the icon request
			Uri              uri     = Uri.parse( ( String ) tx.getExtras().get( "mfr.loadicon.uri" ) );
			app.transaction.ImageRequest request = new app.transaction.ImageRequest();
			request.setCallback( requestSource );
			request.setUri( uri );
			return request;
		}

		return null;
	}

	/**
	 * Every key whose parent matches PLUGIN_TAG shares the one PluginCache; other keys get no
	 * cache.
	 */
	@Override
	public CacheStore getCache( CompoundKey key )
	{
		if( PLUGIN_TAG.sameAs( key.getParent() ) )
			return cache;
		else
			return null;
	}

	/**
	 * Turns a raw response into a ResponseWrapper holding the status code, the event as error body
	 * and the parsed body, or returns null for keys of neither tag. The wrapper is built even when
	 * parsing fails, then with a null body.
	 */
	@Override
	public TransactionResult createResponse(
			Transaction tx, int responseCode, byte[] body,
			TransactionEvent event )
	{
			if( LOAD_PLUGINS_TAG.sameAs( tx.getKey() ) )
			{
				PluginResponse result = null;

				// Decoding uses the UTF8 charset name. A plugin item whose parsing throws
				// JSONException is logged and skipped, so three items where the second fails give
				// a PluginResponse of two; an unparsable document or a missing plugins array
				// leaves result null.
				if( body != null )
				{
					try
					{
						// Map the response
						String json = new String( body, "UTF8" );
						try
						{
							String loadPluginUri = ( String ) tx.getExtras().get(
									"mfr.loadplugin.uri" );
							JSONObject jsonObject = new JSONObject( json );

							// Get the plugins array
							JSONArray array = jsonObject.getJSONArray( "plugins" );

							// Iterate all items in the array to create plugin objects
							List<PluginInfo> plugins = new ArrayList<>();
							PluginInfo      plugin;
							JSONObject      symbol;

							for( int i = 0; i < array.length(); i++ )
							{
								// getJSONObject sits outside the per-item try, so an element that
								// isn't a JSON object ends the whole list parse and leaves result
								// null.
								symbol = array.getJSONObject( i );

								try
								{
									// Create the plugin object
									plugin = parsePlugin( symbol, loadPluginUri );
									// Items for which parsePlugin returns null are dropped without
									// a log entry.
									if( plugin != null )
										plugins.add( plugin );
								}
								catch( JSONException e )
								{
									Logger2.exception(
											"Error parsing plugin item from JSON (" + symbol + ")",
											e );
								}
							}

							// Return the result
							result = new PluginResponse( plugins );
							Logger2.debug(
									String.format( "Received %d plugins from server", plugins
											.size() ) );

						}
						catch( JSONException e )
						{
							Logger2.exception(
									String.format(
											"Error parsing load plugins response (%s) as JSON", json ),
									e );
						}
					}
					catch( UnsupportedEncodingException e )
					{
						Logger2.exception( "Error decoding load plugins response", e );
					}
				}

				// Wrap and return the response
				ResponseWrapper wrapper = new ResponseWrapper();
				wrapper.setErrorBody( event );
				wrapper.setStatusCode( responseCode );
				wrapper.setBody( result );
				return wrapper;
			}

			else if( LOAD_PLUGIN_ICON_TAG.sameAs( tx.getKey() ) )
			{
				// Icon bodies are passed on as raw bytes; a null body is logged only when event is
				// null.
				ImageRequest.ImageData result = null;

				if( body != null )
				{
					result = new ImageRequest.ImageData( body );
				}
				else if( event == null )
					Logger2.error( String.format(
							"Error loading plugin icon (%s), status: %d",
							tx.getExtras().get( "mfr.loadicon.uri" ), responseCode ) );

				// Wrap and return the response
				ResponseWrapper wrapper = new ResponseWrapper();
				wrapper.setErrorBody( event );
				wrapper.setStatusCode( responseCode );
				wrapper.setBody( result );
				return wrapper;
			}

		return null;
	}

	//================================================================================
	// Methods
	//================================================================================

	public PluginInfo findByClass( Class pluginClass )
	{
		// Scans a snapshot copy so the lock isn't held during the search, and returns the first
		// plugin that is an instance of pluginClass, subclasses included.
		for( PluginInfo plugin : cache.copyPlugins() )
			if( plugin != null && pluginClass.isInstance( plugin ) )
				return (PluginInfo) pluginClass.cast( plugin );
		return null;
	}

	public PluginInfo findByUri( String uri )
	{
		if( uri == null )
			return null;

		// Matching is exact string equality against each plugin's URI.
		for( PluginInfo plugin : cache.copyPlugins() )
			if( plugin != null && uri.equals( plugin.getUri() ) )
				return plugin;

		return null;
	}

	public PluginInfo findByUriOrId( String ref )
	{
		// The URI match is tried first, so a plugin whose URI equals ref wins over another whose
		// id equals ref.
		PluginInfo result = findByUri( ref );

		if( result != null )
			return result;

		if( ref == null )
			return null;

		for( PluginInfo plugin : cache.copyPlugins() )
			if( plugin != null && ref.equals( plugin.getId() ) )
				return plugin;

		return null;
	}

	/**
	 * Resolves a plugin from launch URI query parameters: guid values are matched against plugin
	 * URIs first, then the first plugin of the class chosen by type or internal_app_id is taken.
	 */
	public PluginInfo findByQuery( Uri uri )
	{
		if( uri == null )
			return null;

		Class typeClass = null;
		String type   = uri.getQueryParameter( "type" );

		if( type != null )
			try
			{
				// Make sure the type is valid
				LaunchMode mode = LaunchMode.valueOf( type );

				// All types must map to a plugin class.
				switch( mode )
				{
					case AUTH:
						typeClass = AuthPlugin.class;
						break;

					case WEB_APP:
						typeClass = WebAppPlugin.class;
						break;

					case EXTERNAL:
						typeClass = ExternalPlugin.class;
						break;

					case INTERNAL:
						typeClass = InternalPlugin.class;
						break;
				}
			}
			catch( IllegalArgumentException e )
			{
				// The type does not exist.
				return null;
			}

		String guid  = uri.getQueryParameter( "guid" );
		String appId = uri.getQueryParameter( "internal_app_id" );

		// INTERNAL_APP_ID shall also be fetched from the launch providers registry.
		if( appId != null )
			typeClass = app.getPluginManager().findInternalPluginClass( appId );

		if( guid != null )
		{
			// guid holds comma-separated plugin URIs tried in order, blanks skipped; for "a, ,b"
			// the refs a and b are checked and the first that equals some plugin URI wins.
			for( String ref : guid.split( "," ) )
			{
				ref = ref.trim();

				if( TextUtils.isEmpty( ref ) )
					continue;

				for( PluginInfo plugin : cache.copyPlugins() )
				{
					if( ref.equals( plugin.getUri() ) )
						return plugin;
				}
			}
		}

		// Filter by the provided class
		if( typeClass != null )
		{
			// Reached only when no guid matched; returns the first cached plugin that is an
			// instance of the class.
			for( PluginInfo plugin : cache.copyPlugins() )
				if( typeClass.isInstance( plugin ) )
					return plugin;
		}

		// Not found
		return null;
	}

	/**
	 * Return the authentication plugin for the provided launch session info.
	 *
	 * @param type    Type of authentication plugin to look for.
	 * @param session Session info to check for authentication plugin reference.
	 * @return The plugin found or NULL if none found.
	 * @throws NullPointerException If type is undefined.
	 */
	public AuthPlugin findAuthPlugin( Class type, PluginInfo session )
	{
		AuthPlugin result = null;

		if ( session.getLaunchConditions() != null )
		{
			// Each launch condition is resolved by URI or id; the first resolved plugin of the
			// given type is kept, and a second one of that type is treated as an invalid
			// configuration, logged, and answered with null. A condition that resolves to nothing
			// fails isInstance and is skipped.
			for( AuthPluginInfo info : session.getLaunchConditions() )
			{
				PluginInfo     info2 = findByUriOrId( info.getPluginId() );

				if( type.isInstance( info2 ) )
					// Check in-valid configuration.
					if( result == null )
						result = ( (AuthPlugin) type.cast( info2 ) );
					else
					{
						Logger2.error(
								"Illegal configuration for plugin " + session + ", multiple launch conditions of the same method!" );
						return null;
					}
			}
		}

		return result;
	}

	/**
	 * Picks the default by priority: a plugin already flagged default, else the first
	 * PluginGridPlugin, else the first plugin in the list, else null when none is loaded. The flag
	 * is set on the shared plugin object rather than the copy, so later calls return it from the
	 * first loop.
	 */
	public PluginInfo getDefaultPlugin()
	{
		List<PluginInfo> plugins = cache.copyPlugins();

		// Check if there is a default plugin in the list already
		for( PluginInfo info : plugins )
			if( info.isDefault() )
				return info;

		// Fetch the plugin grid plugin
		PluginInfo result = findByClass( PluginGridPlugin.class );

		// Use the first plugin in the list
		if( result == null && !plugins.isEmpty() )
			result = plugins.get( 0 );

		// Tag the selected plugin as the default plugin
		if( result != null )
			result.setDefault( true );

		return result;
	}

	/**
	 * Returns the first plugin reporting itself active, in list order, or null.
	 */
	public PluginInfo findActivePlugin()
	{
		for ( PluginInfo info : cache.copyPlugins() )
		{
			if ( info.isActive() )
				return info;
		}

		return null;
	}

	public Filters getListeners()
	{
		return listeners;
	}

	public CompoundKey getPluginTag()
	{
		return PLUGIN_TAG;
	}

	public CompoundKey getLoadPluginsTag()
	{
		return LOAD_PLUGINS_TAG;
	}

	/**
	 * Registers this object in all three roles it implements, request factory, cache provider and
	 * response parser, for the plugin tag.
	 */
	void register( TransactionManager transactionManager )
	{
		transactionManager
				.registerHandlers( getPluginTag(), this, this, this );
	}

	/**
	 * Event object sent to listeners; it wraps the snapshot list posted by notifyChanges.
	 */
	public static class PluginList
	{
		private final List plugins;

		public PluginList( List plugins )
		{
			this.plugins = plugins;
		}

		public List getPlugins()
		{
			return plugins;
		}
	}

    /**
     * Transaction database cache.
     */
	private static class PluginCache extends CacheStore {

		/**
		 * Plugin rows keep each plugin's id and raw JSON per source list URI, so restorePlugins
		 * can rebuild the objects with parsePlugin.
		 */
		private static final Column ID_COLUMN = new Column( "id", Column.DataType.Text, "TEXT NOT NULL" );
		private static final Column JSON_COLUMN = new Column( "json", Column.DataType.Text,
				"TEXT NOT NULL" );
		private static final Column SOURCE_URI_COLUMN = new Column( "source_uri", Column.DataType.Text,
				"TEXT NOT NULL" );
		private static final Column PLUGIN_ID_COLUMN = new Column( "plugin_id", Column.DataType.Text,
				"TEXT NOT NULL" );
		private static final Column TYPE_COLUMN = new Column( "type", Column.DataType.Text, "TEXT NOT NULL" );
		private static final Column URI_COLUMN = new Column( "uri", Column.DataType.Text, "TEXT NOT NULL" );
		private static final Column PATH_COLUMN = new Column( "path", Column.DataType.Text, "TEXT NOT NULL" );
		/**
		 * Named source_uri like SOURCE_URI_COLUMN but used in the pluginicon table, where rows are
		 * keyed by plugin id, image type and source URI, with uri holding the image URI and path
		 * the file name relative to the icon directory.
		 */
		private static final Column ICON_SOURCE_URI_COLUMN = new Column( "source_uri", Column.DataType.Text,
				"TEXT NOT NULL" );
		private static final Column[] PLUGIN_COLUMNS = { ID_COLUMN, JSON_COLUMN, SOURCE_URI_COLUMN };
		private static final Column[] ICON_COLUMNS = { PLUGIN_ID_COLUMN, TYPE_COLUMN, URI_COLUMN, PATH_COLUMN, ICON_SOURCE_URI_COLUMN };

        /**
         * Guards plugins and currentUri; methods here synchronize on it even when nested inside
         * each other, which Java's reentrant monitors allow.
         */
        private final Object lock = new Object();

		private final PluginManager owner;
		/**
		 * In-memory plugin list for currentUri; callers outside the lock see it only through
		 * copyPlugins.
		 */
		private final ArrayList<PluginInfo> plugins = new ArrayList<>();

        /**
         * Source URI whose plugins are held in memory; set in onOpen and replaced when a
         * transaction names another URI.
         */
        private String currentUri;

		public PluginCache( PluginManager owner )
		{
			super( owner.app, owner.getPluginTag() );
			this.owner = owner;
		}

		/**
		 * Empties the list first and then calls onRemoved on each former plugin, working from a
		 * copy taken before the clear. Listeners are not notified here.
		 */
		private void clearPlugins()
		{
			synchronized( lock )
			{
				List<PluginInfo> copy = copyPlugins();
				plugins.clear();

				// Notify all cleared plugins of their removal.
				for( PluginInfo plugin : copy )
					plugin.onRemoved();
			}
		}

		/**
		 * Removes only plugin rows for the given source URI; icon rows and files are left in
		 * place.
		 */
		private void deletePlugins( Database db, String sourceUri )
		{
			synchronized( lock )
			{
				db.delete( "plugin",
						String.format( "%s = ?", SOURCE_URI_COLUMN.getName() ),
						new String[] { sourceUri } );
			}
		}

		/**
		 * Icon files live under the app files directory in a folder named after the plugin tag,
		 * then one named after the source URI's hashCode, so a hash of -12345 gives folder -12345.
		 * Returns null when the folder is missing and can't be created.
		 */
		private File getIconDir( String sourceUri )
		{
			// Determine the plugin icon cache directory
			File result = new File( owner.app.getFilesDir(), PLUGIN_TAG.toString() );
			String name = String.valueOf( sourceUri.hashCode() );
			result = new File( result, name );

			// Create the directory if it does not exist
			if( result.isDirectory() )
				return result;
			else if( result.mkdirs() )
				return result;
			else
			{
				Logger2.debug(
						"Error creating plugin icon sub directory: " + result );
				return null;
			}
		}

		/**
		 * Returns a new list holding the same plugin objects, so callers can iterate without the
		 * lock while changes to a plugin's own state stay shared.
		 */
		private List<PluginInfo> copyPlugins()
		{
			synchronized( lock )
			{
				return new ArrayList<>( plugins );
			}
		}

		/**
		 * The separator is appended so a sibling with a common prefix fails: with root /c/icons,
		 * /c/icons/1_icon passes but /c/iconsX/a and /c/icons/../x do not, since canonical paths
		 * resolve the dots. An IOException counts as outside.
		 */
		private static boolean isWithinDir( File root, File path )
		{
			try
			{
				String base = root.getCanonicalPath() + File.separator;
				return path.getCanonicalPath().startsWith( base );
			}
			catch( IOException e )
			{
				return false;
			}
		}

		/**
		 * Rebuilds plugins from the JSON rows stored for sourceUri and merges them through
		 * notifyChanges; a row that fails to parse or yields null is logged and skipped. When no
		 * row yields a plugin, nothing is merged and listeners hear nothing.
		 */
		private void restorePlugins( Database db, final String sourceUri )
		{
			synchronized( lock )
			{
				String filter = String.format( "%s = ?", SOURCE_URI_COLUMN.getName() );

				// Load the cached plugins
				final List<PluginInfo> plugins = new ArrayList<>();

				db.query( "plugin", PLUGIN_COLUMNS, filter,
						new String[] { sourceUri }, new Database.RowCallback() {
							@Override
							public void onRow( int index, Map<Column, Object> row )
							{
								// Parse the plugin
								String id   = row.get( ID_COLUMN ).toString();
								String json = row.get( JSON_COLUMN ).toString();
								try
								{
									JSONObject jsonObject = new JSONObject( json );
									PluginInfo plugin     = owner.parsePlugin( jsonObject, sourceUri );

									if( plugin != null )
										plugins.add( plugin );
									else
										Logger2.warn(
												String.format(
														"Error restoring cached plugin (%s) from JSON (%s)",
														id, jsonObject ) );
								}
								catch( JSONException e )
								{
									Logger2.warnException( "Error parsing cached plugin JSON: " + json, e );
								}
							}
						} );

				Logger2.debug(
						String.format( "Restored %d plugins from cache for uri: %s", plugins.size(), sourceUri ) );

				if( !plugins.isEmpty() )
					notifyChanges( plugins );
			}
		}

		/**
		 * Update the cached plugin list and notify all listeners on all changed items.
		 *
		 * @param newPlugins Collection of the new plugin items.
		 */
		private void notifyChanges( final List<PluginInfo> newPlugins )
		{
			synchronized( lock )
			{
				// Update the internal plugin list and inform all listeners on the changes.
				ChangeCollector changes   = new ChangeCollector();
				List<PluginInfo>    newInstance = null;

				// CollectionUtils.merge reports whether the list changed, and the snapshot is
				// copied only then; ChangeCollector supplies sameness by id and class and change
				// detection via hasChanged.
				if( CollectionUtils.merge( plugins, newPlugins, changes ) )
					newInstance = copyPlugins();

				// Dispatch all changes to the changed objects.
				changes.dispatch();

				// Notify all listeners on the new plugin list instance
				if( newInstance != null )
				{
					// The snapshot goes to the main thread, where the event bus is refreshed
					// before listeners get the PluginList; the per-plugin callbacks just above ran
					// on the calling thread with the lock held.
					final List<PluginInfo> snapshot = newInstance;

					AppExecutors.mainThreadExecutor.execute( new Runnable()
					{
						@Override
						public void run()
						{
							owner.app.getEventBus().refresh();
							owner.listeners.notifyListeners(
									new PluginList( snapshot ) );
						}
					} );
				}
			}
		}

        @Override
		protected int getVersion()
		{
			return 1;
		}

        @Override
		protected void createTables( Database db )
		{
			// The icon index covers the same three columns used to read and replace icon rows.
			db.createTable( "plugin", PLUGIN_COLUMNS );
			db.createIndex( "idx_plugin_id_source_uri", "plugin",
					new Column[] { ID_COLUMN, SOURCE_URI_COLUMN } );
			db.createTable( "pluginicon", ICON_COLUMNS );
			db.createIndex( "idx_pluginicon_plugin_id_source_uri", "pluginicon",
					new Column[] { PLUGIN_ID_COLUMN, TYPE_COLUMN, ICON_SOURCE_URI_COLUMN } );
		}

		/**
		 * Runs when the cache database opens: it adopts the app's current plugin URI and, after an
		 * app major version change, deletes that URI's cached plugin rows; otherwise it restores
		 * them into memory.
		 */
		@Override
		protected void onOpen( Database db )
		{
			// Get the current plugin URI
			currentUri = owner.app.getPluginUri();

			// Clear all plugins if the app major version has changed.
			if( AppVersion.CURRENT
					.getMajorVersion() != AppVersion.STORED
					.getMajorVersion() )
			{
				deletePlugins( db, currentUri );
				Logger2.debug(
						String.format( "Cleared plugins from cache due to app major version change for uri: %s", currentUri ) );
			}

			// Load plugins from cache for the current plugin URI
			else
				restorePlugins( db, currentUri );
		}

		@Override
		protected TransactionEvent loadResponse(
				Transaction tx, Database db )
		{
			// For a list load, a different source URI first clears memory; an empty list is then
			// refilled from the database, and null is returned if it stays empty. Otherwise a copy
			// of the in-memory list is returned, even when it came from an earlier load.
			if( LOAD_PLUGINS_TAG.sameAs( tx.getKey() ) )
			{
				PluginResponse response = null;

				synchronized( lock )
				{
					// Determine the sourceUri to get the cached plugins for
					String sourceUri = ( String ) tx.getExtras().get(
							"mfr.loadplugin.uri" );

					// Clear all plugins if the sourceUri has changed.
					if( !sourceUri.equals( currentUri ) )
					{
						clearPlugins();
						currentUri = sourceUri;
					}

					// Refresh all info from cache if no plugins are loaded
					if( plugins.isEmpty() )
					{
						restorePlugins( db, currentUri );
						if( plugins.isEmpty() )
							return null;
					}

					// Return the current plugins in memory
					response = new PluginResponse(
							copyPlugins() );
				}

				return response;
			}

			else if( LOAD_PLUGIN_ICON_TAG.sameAs( tx.getKey() ) )
			{
				synchronized( lock )
				{
					// Determine the icon type and image URI to load the cached image for
					String pluginId =
							( String ) tx.getExtras().get(
									"mfr.loadicon.plugin_id" );
					String type     = ( String ) tx.getExtras().get( "mfr.loadicon.type" );
					String imageUri = ( String ) tx.getExtras().get(
							"mfr.loadicon.uri" );
					String sourceUri = ( String ) tx.getExtras().get(
							"mfr.loadplugin.uri" );

					// Reads the stored image URI and file name for this plugin, image type and
					// source URI; if several rows match, the last one seen wins.
					String filter = String.format(
							"%s = ? AND %s = ? AND %s = ?",
							PLUGIN_ID_COLUMN.getName(), TYPE_COLUMN.getName(), ICON_SOURCE_URI_COLUMN.getName() );
					final AtomicReference<String> cachedUri =
							new AtomicReference<>();
					final AtomicReference<String> cachedPath =
							new AtomicReference<>();

					db.query( "pluginicon", ICON_COLUMNS, filter,
							new String[] { pluginId, type, sourceUri }, new Database.RowCallback() {
								@Override
								public void onRow( int index, Map<Column, Object> row )
								{
									cachedUri.set( row.get( URI_COLUMN ).toString() );
									cachedPath.set( row.get( PATH_COLUMN ).toString() );
								}
							} );

					// The cached file is used only when its recorded image URI equals the
					// requested one; with no row cachedUri is null, so this takes the out-of-date
					// branch too.
					if( imageUri.equals( cachedUri.get() ) )
					{
						// Return NULL if there is no cached image for the current image URI.
						if( cachedPath.get() == null )
							return null;

						// Determine the image root directory and return NULL if not found.
						File root = getIconDir( sourceUri );
						if( root == null )
							return null;

						// Determine the path to the image file and check that file exists.
						File path = new File( root, cachedPath.get() );
						// The stored file name is resolved against the icon directory and rejected
						// if it leaves that directory or isn't a regular file.
						if( !isWithinDir( root, path ) )
						{
							Logger2.warn( "Plugin icon file outside of cache directory: " + path );
							return null;
						}
						if( !path.isFile() )
						{
							Logger2.warn( "Plugin icon file not found: " + path );
							return null;
						}

						// Read the file contents into an image data buffer.
						try ( FileInputStream input = new FileInputStream( path );
							  ByteArrayOutputStream output = new ByteArrayOutputStream() )
						{
							// Reads the whole file into memory and returns its bytes as the cached
							// image; a read error yields null.
							CollectionUtils.copy( input, output, 1024 );
							return new ImageRequest.ImageData( output.toByteArray() );
						}
						catch ( IOException e )
						{
							Logger2.warn( "Failed to read plugin icon file: " + path );
							return null;
						}
					}
					else
					{
						Logger2.debug(
								"Cached plugin " + type + " image is out-of-date for plugin: " +
										pluginId + ". URI has changed from " + cachedUri +
										" to " + imageUri );
						return null;
					}
				}
			}
			else
				return null;
		}

		@Override
		protected void storeResponse( TransactionEvent response,
				Transaction tx, Database db )
		{
			// A list from the server is merged into memory, then the database rows for its source
			// URI are replaced with the whole in-memory list, so database and memory hold the same
			// plugins for that URI.
			if( LOAD_PLUGINS_TAG.sameAs( tx.getKey() ) )
			{
				synchronized( lock )
				{
					// Update plugin cache and notify listeners of all changes
					List<PluginInfo> plugins = ( List<PluginInfo> )
							( ( PluginResponse ) response ).getPlugins();

					// Clear all plugins in the cache if the source URI has changed
					String sourceUri = ( String ) tx.getExtras().get(
							"mfr.loadplugin.uri" );

					if( !sourceUri.equals( currentUri ) )
					{
						clearPlugins();
						currentUri = sourceUri;
					}

					notifyChanges( plugins );

					// Delete all plugins for the source URI from the cache.
					db.delete( "plugin",
							String.format( "%s = ?", SOURCE_URI_COLUMN.getName() ),
							new String[] { sourceUri } );

					// Store all plugins to the cache table
					List<Map<Column, Object>> params = new ArrayList<Map<Column, Object>>();

					// Rows come from this.plugins as left by notifyChanges, not from the response
					// list, and each keeps the plugin's JSON for restorePlugins.
					for( PluginInfo plugin : this.plugins )
					{
						Map<Column, Object> map = new HashMap<Column, Object>();
						map.put( ID_COLUMN, plugin.getId() );
						map.put( JSON_COLUMN, plugin.getJson() );
						map.put( SOURCE_URI_COLUMN, sourceUri );

						params.add( map );
					}

					db.insertAll( "plugin", params );

					Logger2.debug(
							String.format( "Stored %d plugins to cache for URI: %s", this.plugins
									.size(), sourceUri ) );
				}

				// Send all pending statistics events
				StatisticsDatabase db2 = StatisticsDatabase
						.getInstance( owner.app );
				db2.sendPendingEvents( null );
			}

			else if( LOAD_PLUGIN_ICON_TAG.sameAs( tx.getKey() ) )
			{
				synchronized( lock )
				{
					// Determine the icon type and image URI to store the cached image for
					String pluginId =
							( String ) tx.getExtras().get(
									"mfr.loadicon.plugin_id" );
					String type     = ( String ) tx.getExtras().get( "mfr.loadicon.type" );
					String imageUri = ( String ) tx.getExtras().get(
							"mfr.loadicon.uri" );
					String sourceUri = ( String ) tx.getExtras().get(
							"mfr.loadplugin.uri" );

					// The old row is deleted before writing, so if data is null or the write fails
					// no row remains and the next loadResponse takes the out-of-date branch.
					db.delete( "pluginicon",
							String.format( "%s = ? AND %s = ? AND %s = ?",
									PLUGIN_ID_COLUMN.getName(), TYPE_COLUMN.getName(), ICON_SOURCE_URI_COLUMN.getName() ),
							new String[] { pluginId, type, sourceUri } );

					// Write the icon data to a cache file.
					byte[] data = ( ( ImageRequest.ImageData ) response )
							.getBytes();
					if( data != null )
					{
						// Determine the image root cache directory and return if not found.
						File root = getIconDir( sourceUri );
						if( root == null )
							return;

						// Determine the file name and path.
						String name = String.format( "%s_%s", pluginId, type );
						File   path = new File( root, name );
						if( !isWithinDir( root, path ) )
						{
							Logger2.warn( "Invalid plugin icon file name: " + name );
							return;
						}

						// Write the icon data the the file at the specified path
						try ( ByteArrayInputStream input = new ByteArrayInputStream( data );
							  FileOutputStream output = new FileOutputStream( path ) )
						{
							// The third argument is min(length, 1024), e.g. 300 for a 300-byte
							// image; the row is inserted only after the copy finishes without an
							// IOException.
							CollectionUtils.copy( input, output,
									Math.min( data.length, 1024 ) );

							// Update the plugin icon cache record
							Map<Column, Object> map = new HashMap<>();
							map.put( PLUGIN_ID_COLUMN, pluginId );
							map.put( TYPE_COLUMN, type );
							map.put( URI_COLUMN, imageUri );
							map.put( PATH_COLUMN, name );
							map.put( ICON_SOURCE_URI_COLUMN, sourceUri );

							db.insert( "pluginicon", map );
						}
						catch ( IOException e )
						{
							Logger2.exception(
									String.format( "Error writing plugin icon to file (%s)", path ),
									e );
						}
					}
				}
			}
		}
	}

    /**
     * Change event collector.
     */
    private static class ChangeCollector implements CollectionUtils.ChangeListener
    {
        /**
         * Filled by merge through the ChangeListener callbacks and read only by dispatch;
         * notifyChanges creates one collector per call.
         */
        private final ArrayList<PluginInfo> removed = new ArrayList<>();
        private final ArrayList<PluginInfo> added   = new ArrayList<>();

		@Override
		public boolean isSameItem( Object o1, Object o2 )
		{
			return isSamePlugin( ( PluginInfo ) o1, ( PluginInfo ) o2 );
		}

		@Override
		public boolean hasChanged( Object o1, Object o2 )
		{
			return isUpdatedBy( ( PluginInfo ) o1, ( PluginInfo ) o2 );
		}

		@Override
		public void onAdded( Object o )
		{
			recordAdded( ( PluginInfo ) o );
		}

		@Override
		public void onRemoved( Object o )
		{
			recordRemoved( ( PluginInfo ) o );
		}

		/**
		 * Two plugins count as the same item only when their ids are equal and their runtime
		 * classes match.
		 */
		public boolean isSamePlugin( PluginInfo p1, PluginInfo p2 )
        {
			if( !p1.getId().equals( p2.getId() ) )
        		return false;
            else if( p1.getClass() != p2.getClass() )
        		return false;
            else
        		return true;
        }

        /**
         * Delegates to the old plugin's hasChanged with the new plugin as argument.
         */
        public boolean isUpdatedBy( PluginInfo p1, PluginInfo p2 )
        {
			return p1.hasChanged( p2 );
        }

		public void recordAdded( PluginInfo plugin )
		{
			added.add( plugin );
		}

		public void recordRemoved( PluginInfo plugin )
		{
			removed.add( plugin );
		}

        /**
         * Dispatch all recorded removed and added events.
         */
        void dispatch()
        {
            // Dispatch all removed events.
            for( PluginInfo o : removed )
            {
                // All removals are dispatched before any addition; a RuntimeException from one
                // callback is logged and the remaining callbacks still run.
                try
                {
                    o.onRemoved();
                }
                catch( RuntimeException e )
                {
                    Logger2.warnException( "Error in callback to removed plugin: " + o, e );
                }
            }

            // Dispatch all added events.
            for( PluginInfo o : added )
            {
                try
                {
					o.onAdded();
                }
                catch( RuntimeException e )
                {
                    Logger2.warnException( "Error in callback to added plugin: " + o, e );
                }
            }
        }
    }
}
