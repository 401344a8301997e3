/*
 * Shows one category's sub-categories, featured items, contents and locations in a single
 * scrolling view, each list trimmed by a CategoryFilter keyed to the selected category. onCreate
 * resolves the settings (arguments bundle first, plugin values as fallback), then builds a URI,
 * loader, filter and adapter for each section. onCreateView binds each adapter to a LinearLayout.
 * onResume clears loadedMask, then for each section shows cached data and starts a cache-or-server
 * load. Each loader callback rebuilds its adapter through the matching show method and reports its
 * section bit to updateEmptyState, which chooses between the empty message and the scroll view.
 */
package app.categories;

import app.http.DataLoader;
import app.http.GroupListListener;
import app.http.LoaderListener;
import app.http.Request;
import app.http.RequestInterceptor;
import app.media.AdapterBinder;
import app.launch.PluginInfo;
import app.statistics.StatsEvents;
import app.featured.FeaturedAdapter;
import app.featured.FeaturedItem;
import util.CollectionUtils;
import app.contents.ContentAction;
import app.contents.ContentsAdapter;
import app.contents.ContentsDialog;
import app.contents.ContentsItem;
import logging.Logger2;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.CompanyHeaderConnection;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginManager;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.CategoryContentsPlugin;

/**
 * Container for launching category content and categories in a single view.
 *
 */

public class CategoryContentsFragment extends BasePluginFragment<CategoryContentsPlugin>
{
    // Loaded content masks.
    private static final int MASK_CATEGORIES        = 0x0001;
    /**
     * Each section has its own bit, so loadedMask can record which loader callbacks have arrived.
     * The four bits OR together to 0x000F, the value updateEmptyState waits for before it sets the
     * empty message.
     */
    private static final int MASK_FEATURED          = 0x0002;
    private static final int MASK_CONTENTS          = 0x0004;
    private static final int MASK_LOCATIONS         = 0x0008;

    // Views
    private TextView                        emptyText;
    /**
     * Made visible, and emptyText hidden, by updateEmptyState as soon as any of the four adapters
     * holds an item.
     */
    private ScrollView                      scrollView;

    // Application and session.
    private MfrApplication                  app;
    /**
     * Connection taken from the application identity and passed to every DataLoader.getLoader
     * call. createSession must therefore run before the create*Loader methods.
     */
    private CompanyHeaderConnection         session;

    // Plugin arguments and load state.
    private String                          categoryName;
    /**
     * Used as the title text in onCreateView. A null label hides both the title and its divider.
     */
    private String                          categoryLabel;
    /**
     * Template that a location click fills with CATEGORY_NAME and SELECTED_LOCATION_NAME values.
     * When it is null, location clicks do nothing.
     */
    private String                          mapLaunchUri;
    /**
     * When true, a contents item that has a PHONE type always opens ContentsDialog, even if it has
     * only one action.
     */
    private boolean                         confirmCall;
    /**
     * Bits of the sections whose loader callback has arrived since the last onResume. Cache
     * restores pass 0, so they never set a bit.
     */
    private int                             loadedMask;

    // Category support.
    private InformationAdapter              categoryAdapter;
    /**
     * Filter keyed to categoryName. showCategories uses it to trim each category list before the
     * list reaches categoryAdapter.
     */
    private CategoryFilter                  categoriesCache;
    private Uri                             categoriesUri;
    private DataLoader                      categoriesLoader;
    /**
     * Created lazily by getCategoriesCallback and then reused, so every requestCategories call
     * registers the same listener object.
     */
    private LoaderListener                  categoryCallback;
    private LinearLayout                    categoryListView;

    // Featured support.
    private FeaturedAdapter                 featuredAdapter;
    private CategoryFilter                  featuredCache;
    private Uri                             featuredUri;
    private DataLoader                      featuredLoader;
    private LoaderListener                  featuredCallback;
    private LinearLayout                    featuredListView;
    private View                            featuredEmptyView;

    // Content support.
    private ContentsAdapter                 contentsAdapter;
    private CategoryFilter                  contentsCache;
    private Uri                             contentsUri;
    private DataLoader                      contentsLoader;
    private LoaderListener                  contentsCallback;
    /**
     * One listener shared through ContentsAdapter. When a contents item's request changes, it
     * redraws only that item's row.
     */
    private Request.Listener                contentsObserver;
    private LinearLayout                    contentsListView;
    /**
     * This binder is kept in a field, unlike the other three, because contentsObserver needs it to
     * refresh single rows.
     */
    private AdapterBinder                   contentsHelper;
    private OnItemClickListener             contentsItemClickListener;
    private View                            contentsEmptyView;

    // Location support.
    private LocationAdapter                 locationsAdapter;
    private CategoryFilter                  locationsCache;
    private Uri                             locationsUri;
    private DataLoader                      locationsLoader;
    private LoaderListener                  locationsCallback;
    private LinearLayout                    locationsListView;
    private OnItemClickListener             locationsItemClickListener;
    private View                            locationsEmptyView;

    /**
     * Loads the available location descriptions and updates the list view.
     */

    private void loadLocations()
    {
        // Starts a cache-or-server load, then registers the shared callback. The callback rebuilds
        // the locations list and sets MASK_LOCATIONS.
        locationsLoader.load( locationsUri, RequestInterceptor.CacheOrServer );
        locationsLoader.addCallback( getLocationsCallback() );
    }

    /**
     * Creates a loader for loading featured items.
     */

    private void createFeaturedLoader()
    {
        // Uses the application context and the session field, so createSession must already have
        // run.
        featuredLoader = DataLoader.getLoader( requireActivity().getApplicationContext(), FeaturedItem.class, FeaturedItem.getFactory(), session );
    }

    /**
     * Creates a loader for loading contents items.
     */

    private void createContentsLoader()
    {
        // The contents factory is given the registration id parsed as a Uri.
        contentsLoader = DataLoader.getLoader( requireActivity().getApplicationContext(), ContentsItem.class,
                ContentsItem.getFactory( Uri.parse( app.getRegistrationId() ) ), session );
    }

    /**
     * Creates the data loader
     */

    private void createCategoriesLoader()
    {
        // Loader of InformationItem objects that feeds the category section. It is created the
        // same way as the other three loaders.
        categoriesLoader = DataLoader.getLoader( requireActivity().getApplicationContext(), InformationItem.class, InformationItem.getFactory(), session );
    }

    /**
     * Creates a loader for loading category location data.
     */

    private void createLocationsLoader()
    {
        locationsLoader = DataLoader.getLoader( requireActivity().getApplicationContext(), LocationItem.class, LocationItem.getFactory(), session );
    }

    /**
     * Creates or retrieves the application session.
     */

    private void createSession()
    {
        session = app.getIdentity();
    }

    /**
     * Updates the featured view with featured list.
     * 
     * @param items Featured information items.
     */

    private void showFeatured( List items )
    {
        // Clears first because this runs twice per resume, once from the cache restore and once
        // from the load callback. The second call replaces the items instead of appending to them.
        featuredAdapter.clear();

        // The filter's return value is ignored, so filtering works on this copy, never on the list
        // that was passed in.
        ArrayList list = new ArrayList<>( items );

        featuredCache.filter( list );

        for ( Iterator i = list.iterator(); i.hasNext(); )
        {
            featuredAdapter.add( (FeaturedItem) i.next() );
        }

        featuredAdapter.notifyDataSetChanged();
        // An empty filtered list sets the featured section view to GONE, and any remaining item
        // sets it to VISIBLE.
        featuredEmptyView.setVisibility( list.isEmpty() ? View.GONE : View.VISIBLE );
    }

    /**
     * Updates the contents view with contents list.
     *
     * @param items ContentsItem items.
     */

    private void showContents( List items )
    {
        // Same clear, copy, filter and add sequence as showFeatured, applied to the contents
        // section.
        contentsAdapter.clear();

        ArrayList list = new ArrayList<>( items );

        contentsCache.filter( list );

        for ( Iterator i = list.iterator(); i.hasNext(); )
        {
            contentsAdapter.add( (ContentsItem) i.next() );
        }

        contentsAdapter.notifyDataSetChanged();
        // The contents section view is GONE after filtering leaves nothing and VISIBLE otherwise.
        contentsEmptyView.setVisibility( list.isEmpty() ? View.GONE : View.VISIBLE );
    }

    /**
     * Updates the visibility of the empty view to show user that there are no categories to show.
     */

    private void updateEmptyState( int mask )
    {
        // ORs in the caller's bit. Cache restores pass 0, which only re-checks the adapters.
        loadedMask |= mask;

        // When all four adapters are empty, the message text is set only after every section has
        // reported. For example, loadedMask 0x0007 after three callbacks leaves the text
        // unchanged, while the fourth callback brings it to 0x000F and sets the text.
        if ( categoryAdapter.isEmpty() && featuredAdapter.isEmpty() && contentsAdapter.isEmpty() && locationsAdapter.isEmpty() )
        {
            if ( loadedMask == (MASK_CATEGORIES | MASK_FEATURED | MASK_CONTENTS | MASK_LOCATIONS) )
            {
                emptyText.setText( ResourceIds.resIdLowerN );
            }
        }
        else
        {
            // Any section with at least one item is enough to hide emptyText and reveal the scroll
            // view.
            emptyText.setVisibility( View.GONE );
            scrollView.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Updates the category view with category list.
     * 
     * @param items Information items.
     */

    private void showCategories( List items )
    {
        // Same rebuild sequence as the other sections, but with no empty-view toggle, because no
        // placeholder view is bound for categories.
        categoryAdapter.clear();

        ArrayList list = new ArrayList<>( items );

        categoriesCache.filter( list );

        for ( Iterator i = list.iterator(); i.hasNext(); )
        {
            categoryAdapter.add( (InformationItem) i.next() );
        }

        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the location view with location list.
     *
     * @param items Location items.
     */

    private void showLocations( List items )
    {
        locationsAdapter.clear();

        ArrayList list = new ArrayList<>( items );

        locationsCache.filter( list );

        for ( Iterator i = list.iterator(); i.hasNext(); )
        {
            locationsAdapter.add( (LocationItem) i.next() );
        }

        locationsAdapter.notifyDataSetChanged();
        locationsEmptyView.setVisibility( list.isEmpty() ? View.GONE : View.VISIBLE );
    }

    /**
     * Creates the featured adapter.
     *
     * @return Adapter.
     */

    private FeaturedAdapter createFeaturedAdapter()
    {
        // Builds the featured row adapter with its row layout resource, then sets the title,
        // background and icon colours.
        FeaturedAdapter adapter = new FeaturedAdapter( requireActivity(), ResourceIdsTertiary.resIdLowerE );

        adapter.setTitleColor( ColorRes.resIdLowerL );
        adapter.setBackgroundColor( ColorRes.resIdLowerK );
        adapter.setIconColor( ColorRes.resIdLowerM );

        return adapter;
    }

    /**
     * Creates the categories filter.
     *
     */

    private CategoryFilter createFeaturedCache()
    {
        // Each section gets its own filter with the same selected key. The filter must be built
        // after onCreate has resolved categoryName.
        CategoryFilter filter = new CategoryFilter();

        filter.setSelectedKey( categoryName );

        return filter;
    }

    /**
     * Creates and configures the content list.
     *
     * @return Newly created content list.
     */

    private ContentsAdapter createContentsAdapter()
    {
        // Passes the shared observer from getContentsObserver, so status updates for each item's
        // request can refresh its row.
        ContentsAdapter adapter = new ContentsAdapter( requireActivity(), ResourceIdsTertiary.resIdLowerF, getContentsObserver(), null );

        adapter.setVisibility( View.GONE );

        return adapter;
    }

    /**
     * Creates the contents defined item click listener.
     *
     * @return Newly created callback.
     */

    private OnItemClickListener createContentsItemClickListener()
    {
        return new OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // The clicked position indexes contentsAdapter, the adapter bound to the clicked
                // list.
                ContentsItem item = (ContentsItem) (contentsAdapter.getItem( position ));

                // Shows the dialog when an item has more than one action, or when a phone item
                // needs confirmation. For example, one PHONE action with confirmCall false skips
                // the dialog and acts at once.
                if ( (item.getActionCount() > 1) || (confirmCall && item.hasType( ContentsItem.ContentType.PHONE )) )
                {
                    // Present call, display or cancel call action
                    ContentsDialog.showDialog( item, requireActivity().getSupportFragmentManager() );
                }

                else
                {
                    // Single action without confirmation, execute direct actions.
                    for ( ContentsItem.ContentType type : ContentsItem.ContentType.values() )
                    {
                        // Walks every ContentType in enum order and runs a ContentAction for each
                        // type the item holds, calling onClick with null and 0.
                        if ( item.hasType( type ) )
                        {
                            new ContentAction( item.getName(), type, item.getValue( type ) ).onClick( null, 0 );
                        }
                    }
                }
            }
        };
    }

    /**
     * Creates the categories filter.
     *
     */

    private CategoryFilter createContentsCache()
    {
        // Contents filter with the same selected key as the other sections.
        CategoryFilter filter = new CategoryFilter();

        filter.setSelectedKey( categoryName );

        return filter;
    }

    /**
     * Creates the categories adapter.
     * 
     * @return Adapter.
     */

    private InformationAdapter createCategoriesAdapter()
    {
        // Category rows use their own layout resource. This adapter gets no click listener in
        // onCreateView.
        return new InformationAdapter( requireActivity(), ResourceIdsTertiary.resIdLowerH );
    }

    /**
     * Creates the categories filter.
     */

    private CategoryFilter createCategoriesCache()
    {
        CategoryFilter filter = new CategoryFilter();

        filter.setSelectedKey( categoryName );

        return filter;
    }

    /**
     * Creates the location adapter.
     *
     * @return Adapter.
     */

    private LocationAdapter createLocationsAdapter()
    {
        // Location rows use their own layout resource. Clicks are handled by
        // createLocationsItemClickListener.
        return new LocationAdapter( requireActivity(), ResourceIdsTertiary.resIdLowerI );
    }

    /**
     * Creates the locations defined item click listener.
     *
     * @return Newly created callback.
     */

    private OnItemClickListener createLocationsItemClickListener()
    {
        return new OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // With no map launch URI configured, a location click has no effect.
                if ( mapLaunchUri != null )
                {
                    LocationItem location = ( LocationItem ) locationsAdapter.getItem( position );
                    HashMap<String, String> substitutionMap = new HashMap<>();

                    // Both values are URI-encoded before substitution. For example, the name "A B"
                    // is inserted as "A%20B", so a space cannot split the URI.
                    substitutionMap.put( "CATEGORY_NAME", Uri.encode( categoryName ) );
                    substitutionMap.put( "SELECTED_LOCATION_NAME", Uri.encode( location.getName() ) );

                    Uri launchUri = Uri.parse( CollectionUtils.fillTemplate( mapLaunchUri, substitutionMap ) );
                    // Looks up the plugin registered for the filled URI. A null result means no
                    // plugin matches, and only a warning is logged.
                    PluginInfo plugin = app.getResourceByUri( launchUri );

                    if ( plugin != null )
                    {
                        Bundle extras = new Bundle();

                        // Copying the query parameters to the launch extras.
                        PluginManager.copyQueryToBundle( launchUri, extras );

                        // Records the launch under the source tag category_contents before handing
                        // the plugin and extras to the data store.
                        StatsEvents.sendStartPluginUri( plugin.getPluginId(), "category_contents", launchUri );
                        app.getDataStore().launch( plugin, extras );
                    }

                    else
                    {
                        Logger2.warn( "Plugin for map launch URI not found: " + launchUri );
                    }
                }
            }
        };
    }

    /**
     * Creates the categories filter.
     *
     */

    private CategoryFilter createLocationsCache()
    {
        // Locations filter with the same selected key as the other sections.
        CategoryFilter filter = new CategoryFilter();

        filter.setSelectedKey( categoryName );

        return filter;
    }

    /**
     * Refreshes the featured items.
     */

    private void refreshFeatured()
    {
        // Shows cached data first so the list appears at once. The following load then replaces it
        // through the callback.
        restoreFeaturedFromCache();
        requestFeatured();
    }

    /**
     * Refreshes the contents items.
     */

    private void refreshContents()
    {
        restoreContentsFromCache();
        requestContents();
    }

    /**
     * Refreshes the application categories.
     */

    private void refreshCategories()
    {
        restoreCategoriesFromCache();
        requestCategories();
    }

    /**
     * Refreshes the available locations.
     */

    private void refreshLocations()
    {
        restoreLocationsFromCache();
        // Locations use loadLocations, which does what the request* methods do for the other
        // sections.
        loadLocations();
    }

    /**
     * Returns the request observer for notification of status updates for individual contents objects.
     * 
     * @return Newly created observer.
     */

    private Request.Listener getContentsObserver()
    {
        // Created once and reused, so the instance passed to ContentsAdapter is the one that stays
        // active.
        if ( contentsObserver == null )
        {
            contentsObserver = new Request.Listener()
            {
                @Override
                public void onChanged( Request request )
                {
                    // Request changes can arrive after the fragment is detached. The rows are then
                    // left alone.
                    if ( !isAdded() )
                    {
                        return;
                    }

                    for ( int i = 0; i < contentsAdapter.getCount(); i++ )
                    {
                        // Matches requests by identity. Each matching row is redrawn in place
                        // through contentsHelper, without notifying the whole adapter.
                        if ( request == (((ContentsItem) contentsAdapter.getItem( i )).getRequest()) )
                        {
                            contentsHelper.refreshItem( i, contentsListView, contentsAdapter );
                        }
                    }
                }
            };
        }

        return contentsObserver;
    }

    /**
     * Retrieves cached featured items and updates the view.
     */

    private void restoreFeaturedFromCache()
    {
        // getData returns what the loader already holds. An empty list leaves the section as it
        // is.
        List cachedFeatured = featuredLoader.getData();

        if ( !cachedFeatured.isEmpty() )
        {
            showFeatured( cachedFeatured );
            // Passing 0 means cached data never counts as a finished load. Only loader callbacks
            // set mask bits.
            updateEmptyState( 0 );
        }
    }

    /**
     * Retrieves cached contents items and updates the view.
     */

    private void restoreContentsFromCache()
    {
        // Contents counterpart of restoreFeaturedFromCache. Non-empty cached contents are shown
        // without setting a bit.
        List cachedContents = contentsLoader.getData();

        if ( !cachedContents.isEmpty() )
        {
            showContents( cachedContents );
            updateEmptyState( 0 );
        }
    }

    /**
     * Retrieves cached category items and updates the view.
     */

    private void restoreCategoriesFromCache()
    {
        // Category counterpart. Cached categories are shown before the server answer arrives.
        List cachedCategories = categoriesLoader.getData();

        if ( !cachedCategories.isEmpty() )
        {
            showCategories( cachedCategories );
            updateEmptyState( 0 );
        }
    }

    /**
     * Retrieves cached location items and updates the view.
     */

    private void restoreLocationsFromCache()
    {
        // Location counterpart. Cached locations are shown before loadLocations runs.
        List cachedLocations = locationsLoader.getData();

        if ( !cachedLocations.isEmpty() )
        {
            showLocations( cachedLocations );
            updateEmptyState( 0 );
        }
    }

    /**
     * Requests the featured items.
     */

    private void requestFeatured()
    {
        // Same load-then-register order as loadLocations. The featured callback sets
        // MASK_FEATURED.
        featuredLoader.load( featuredUri, RequestInterceptor.CacheOrServer );
        featuredLoader.addCallback( getFeaturedCallback() );
    }

    /**
     * Requests the contents items.
     */

    private void requestContents()
    {
        // The contents callback sets MASK_CONTENTS when it arrives.
        contentsLoader.load( contentsUri, RequestInterceptor.CacheOrServer );
        contentsLoader.addCallback( getContentsCallback() );
    }

    /**
     * Requests the application categories.
     */

    private void requestCategories()
    {
        // The category callback sets MASK_CATEGORIES when it arrives.
        categoriesLoader.load( categoriesUri, RequestInterceptor.CacheOrServer );
        categoriesLoader.addCallback( getCategoriesCallback() );
    }

    /**
     * Reads the plugin arguments and prepares the loaders, filters and adapters.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // With no plugin, the fragment pops itself off the back stack, and all of the setup below
        // is skipped.
        CategoryContentsPlugin plugin = (CategoryContentsPlugin) getPlugin();

        if ( plugin == null )
        {
            popToBackStackTag();
            return;
        }

        app = (MfrApplication) requireActivity().getApplication();

        // Each setting comes from the arguments bundle first and falls back to the plugin's value
        // when the key gives null.
        categoryName = getArguments().getString( "category_name" );

        if ( categoryName == null )
        {
            categoryName = plugin.getCategoryName();
        }

        categoryLabel = getArguments().getString( "category_label" );

        if ( categoryLabel == null )
        {
            categoryLabel = plugin.getCategoryLabel();
        }

        mapLaunchUri = getArguments().getString( "map_launch_uri" );

        if ( mapLaunchUri == null )
        {
            mapLaunchUri = plugin.getMapLaunchUri();
        }

        // containsKey is needed because getBoolean returns false for a missing key, which would
        // hide the plugin default.
        if ( getArguments().containsKey( "confirm_call" ) )
        {
            confirmCall = getArguments().getBoolean( "confirm_call" );
        }
        else
        {
            confirmCall = plugin.isConfirmCall();
        }

        // Must precede the loader creation below, which passes session to every loader.
        createSession();

        // Category support.
        categoriesUri = Uri.parse( getString( ResourceIds.resIdD1, app.getRegistrationId(), app.getRegistrationName() ) );
        // For each section the order is URI, loader, filter, adapter. Each URI is formatted from a
        // string resource with the registration id and name.
        createCategoriesLoader();
        categoriesCache = createCategoriesCache();
        categoryAdapter = createCategoriesAdapter();

        // Featured support.
        featuredUri = Uri.parse( getString( ResourceIds.resIdLowerN1, app.getRegistrationId(), app.getRegistrationName() ) );
        createFeaturedLoader();
        featuredCache = createFeaturedCache();
        featuredAdapter = createFeaturedAdapter();

        // Content support.
        contentsUri = Uri.parse( getString( ResourceIds.resIdLowerV1, app.getRegistrationId(), app.getRegistrationName() ) );
        createContentsLoader();
        contentsCache = createContentsCache();
        // Creating the contents adapter also creates contentsObserver. The observer uses
        // contentsHelper only when a request changes.
        contentsAdapter = createContentsAdapter();
        contentsItemClickListener = createContentsItemClickListener();

        // Locations support
        locationsUri = Uri.parse( getString( ResourceIds.resIdF1, app.getRegistrationId(), app.getRegistrationName() ) );
        // Same location resource and LocationItem factory as the map fragment's location task.
        createLocationsLoader();
        locationsCache = createLocationsCache();
        locationsAdapter = createLocationsAdapter();
        locationsItemClickListener = createLocationsItemClickListener();
    }

    /**
     * Inflates the layout and binds the adapters to their list views.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflated without attaching, as required when returning the view from onCreateView.
        View view = inflater.inflate( ResourceIdsTertiary.resIdLowerG, container, false );
        final TextView title = (TextView) view.findViewById( ResourceIdsPrimary.resIdF );
        final View titleDivider = view.findViewById( ResourceIdsPrimary.resIdG );

        // Setting the explicit category label if supplied
        if ( categoryLabel != null )
        {
            title.setText( categoryLabel );
            title.setVisibility( View.VISIBLE );
            titleDivider.setVisibility( View.VISIBLE );
        }
        else
        {
            title.setVisibility( View.GONE );
            titleDivider.setVisibility( View.GONE );
        }

        // Both views must exist before updateEmptyState first runs. Loads start only in onResume,
        // which comes after this method.
        emptyText = (TextView) view.findViewById( ResourceIdsPrimary.resIdLowerV0 );
        scrollView = (ScrollView) view.findViewById( ResourceIdsPrimary.resIdO2 );

        categoryListView = (LinearLayout) view.findViewById( ResourceIdsPrimary.resIdV0 );
        // This binder is not stored, because only the contents section needs its binder later.
        new AdapterBinder( categoryListView, categoryAdapter );

        featuredListView = (LinearLayout) view.findViewById( ResourceIdsPrimary.resIdLowerX );
        new AdapterBinder( featuredListView, featuredAdapter );
        featuredEmptyView = view.findViewById( ResourceIdsPrimary.resIdLowerW );

        contentsListView = (LinearLayout) view.findViewById( ResourceIdsPrimary.resIdQ );
        // Stored so contentsObserver can refresh single rows. Contents clicks go through this
        // binder's listener.
        contentsHelper = new AdapterBinder( contentsListView, contentsAdapter );
        contentsHelper.setItemClickListener( contentsItemClickListener );
        contentsEmptyView = view.findViewById( ResourceIdsPrimary.resIdP );

        locationsListView = (LinearLayout) view.findViewById( ResourceIdsPrimary.resIdLowerF1 );
        // Binds the locations list and sets its click listener in one chained call.
        new AdapterBinder( locationsListView, locationsAdapter )
                .setItemClickListener( locationsItemClickListener );
        locationsEmptyView = view.findViewById( ResourceIdsPrimary.resIdLowerE1 );

        return view;
    }

    /**
     * Resets the load state and refreshes all lists from cache and server.
     */

    @Override
    public void onResume()
    {
        super.onResume();
        // Reset so the empty message waits for all four callbacks of this resume, not earlier
        // ones.
        loadedMask = 0;
        // Every section is refreshed on each resume, cached data first and then a new load.
        refreshCategories();
        refreshFeatured();
        refreshContents();
        refreshLocations();
    }

    /**
     * Retrieves the existing or creates a new featured items callback listener.
     */

    protected LoaderListener getFeaturedCallback()
    {
        // Created once, so repeated requestFeatured calls register the same listener object.
        if ( featuredCallback == null )
        {
            featuredCallback = new GroupListListener()
            {
                @Override
                public void onLoaded( List items )
                {
                    // Skips delivery after detach, when the views and the activity are no longer
                    // usable.
                    if ( !isAdded() )
                    {
                        return;
                    }

                    showFeatured( items );
                    // Sets MASK_FEATURED even for an empty list, so an empty answer still counts
                    // toward the all-loaded check.
                    updateEmptyState( MASK_FEATURED );
                }
            };
        }

        return featuredCallback;
    }

    /**
     * Retrieves the existing or creates a new contents items callback listener.
     */

    protected LoaderListener getContentsCallback()
    {
        if ( contentsCallback == null )
        {
            contentsCallback = new GroupListListener()
            {
                @Override
                public void onLoaded( List items )
                {
                    if ( !isAdded() )
                    {
                        return;
                    }

                    showContents( items );
                    // An empty contents answer also sets its bit.
                    updateEmptyState( MASK_CONTENTS );
                }
            };
        }

        return contentsCallback;
    }
    /**
     * Retrieves the existing or creates a new category callback listener.
     */

    protected LoaderListener getCategoriesCallback()
    {
        if ( categoryCallback == null )
        {
            categoryCallback = new GroupListListener()
            {
                @Override
                public void onLoaded( List items )
                {
                    if ( !isAdded() )
                    {
                        return;
                    }

                    showCategories( items );
                    // Category answers, empty or not, set MASK_CATEGORIES.
                    updateEmptyState( CategoryContentsFragment.MASK_CATEGORIES );
                }
            };
        }

        return categoryCallback;
    }

    /**
     * Retrieves the existing or creates a new location callback listener.
     */

    protected LoaderListener getLocationsCallback()
    {
        if ( locationsCallback == null )
        {
            locationsCallback = new GroupListListener()
            {
                @Override
                public void onLoaded( List items )
                {
                    if ( !isAdded() )
                    {
                        return;
                    }

                    showLocations( items );
                    // Location answers set MASK_LOCATIONS, completing 0x000F when the other three
                    // have already arrived.
                    updateEmptyState( CategoryContentsFragment.MASK_LOCATIONS );
                }
            };
        }

        return locationsCallback;
    }
}
