/*
 * Shows a category's locations as clustered markers on a Google map, and launches a plugin from a
 * marker's info window. The data loads and the marker drawing are Tasks on a TaskQueue. The two
 * load tasks store their list in a holder, which is their postcondition. mapLoadedFlag is
 * fulfilled once the map view has a non-zero size. MarkerUpdateTask waits on all three, then
 * filters locations to the category, clusters them and fits the camera. The selected location name
 * and camera position are kept in saved state, and the renderer reopens the selected marker's info
 * window.
 */
package app.categories;

import tasks.Precondition;
import tasks.Task;
import tasks.TaskQueue;
import app.http.DataLoader;
import app.http.GroupListListener;
import app.http.RequestInterceptor;
import app.launch.PluginInfo;
import app.statistics.StatsEvents;
import util.CollectionUtils;
import logging.Logger2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.evrivik.lib.common.widget.CustomBgImageButton;
import se.evrivik.lib.mapfragment.BaseMapFragment;
import se.evrivik.lib.mapfragment.CompanyHeaderConnection;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginManager;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.CategoryMapPlugin;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Map view listing all category locations.
 * <p>
 * Category and location loading as well as the marker update are queued as tasks that run once their
 * preconditions are met.
 *
 */

public class CategoryMapFragment extends BaseMapFragment<CategoryMapPlugin>
{
    // Cluster management and marker map.
    private ClusterManager clusterManager;
    /**
     * Maps marker id to LocationItem. The renderer fills it as markers render, and each marker
     * update clears it. onInfoWindowClick reads it to find the clicked location.
     */
    private final HashMap markerLocations = new HashMap<String, LocationItem>();

    private MfrApplication app;
    /**
     * Restored camera. When it is set, MarkerUpdateTask does not fit the map to the markers'
     * bounds.
     */
    private CameraPosition cameraPosition;
    private CompanyHeaderConnection session;
    private TaskQueue taskQueue;

    private CategoryHolder categoriesHolder;
    private String categoryName;
    private LocationHolder locationsHolder;
    /**
     * Fulfilled by the layout listener once the map view is wider and taller than 0, and reset in
     * every onCreateView.
     */
    private Precondition mapLoadedFlag;
    /**
     * Updated on each marker click, saved in onSaveInstanceState, and compared by the renderer to
     * reopen an info window.
     */
    private String selectedLocationName;
    /**
     * Template that onInfoWindowClick fills with the location's category and location values. When
     * it is null, info window clicks do nothing.
     */
    private String launchUri;
    private SupportMapFragment mapFragment;

    /**
     * Reads the plugin arguments and the saved selection and camera position.
     */

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Initializes the maps library before any map objects are used.
        MapsInitializer.initialize( requireActivity() );

        final CategoryMapPlugin plugin = (CategoryMapPlugin) getPlugin();

        // These are created before the plugin check, so the lifecycle methods that read them find
        // them non-null even when the fragment pops itself.
        app = (MfrApplication) requireActivity().getApplication();
        session = app.getIdentity();
        taskQueue = new TaskQueue();
        categoriesHolder = new CategoryHolder();
        locationsHolder = new LocationHolder();
        mapLoadedFlag = new Precondition();

        if ( plugin == null )
        {
            popToBackStackTag();
            return;
        }


        // requireArguments throws if the fragment has no arguments bundle. A missing key only
        // yields null, and then the plugin value is used.
        categoryName = requireArguments().getString( "category_name" );

        if ( categoryName == null )
        {
            categoryName = plugin.getCategoryName();
        }

        selectedLocationName = requireArguments().getString( "selected_location_name" );

        if ( selectedLocationName == null )
        {
            selectedLocationName = plugin.getSelectedLocationName();
        }

        launchUri = requireArguments().getString( "launch_uri" );

        if ( launchUri == null )
        {
            launchUri = plugin.getLaunchUri();
        }

        // The saved values replace the argument or plugin values, even when the saved name is
        // null.
        if ( savedInstanceState != null )
        {
            // Overriding with latest delivered values.
            selectedLocationName = savedInstanceState.getString( "se.evrivik.lib.mfr.category.CategoryMapFragment.SelectedLocationName" );
            cameraPosition = savedInstanceState.getParcelable( "se.evrivik.lib.mfr.category.CategoryMapFragment.MapCameraPosition" );
        }
    }

    /**
     * Inflates the layout and hooks up the map fragment.
     */

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // A new view means a map that has not been measured yet, so the marker update must wait
        // for a new layout.
        mapLoadedFlag.reset();

        View view = inflater.inflate( ResourceIdsTertiary.resIdLowerL, container, false );

        // Stays registered, so each layout pass in which the map has a size calls fulfill again.
        view.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                final View map = mapFragment != null ? mapFragment.getView() : null;

                // Zero width or height means the map has not been measured yet, so the flag is
                // left unfulfilled.
                if ( (map != null) && (map.getWidth() > 0) && (map.getHeight() > 0) )
                {
                    mapLoadedFlag.fulfill( taskQueue );
                }
            }
        } );

        // The map is a child fragment declared in the layout. getMapAsync later calls onMapReady
        // on this fragment.
        mapFragment = (com.google.android.gms.maps.SupportMapFragment) (getChildFragmentManager().findFragmentById( ResourceIdsPrimary.resIdLowerS1 ));
        mapFragment.getMapAsync( this );

        // INVISIBLE rather than GONE keeps the map laid out and measured, which the layout
        // listener needs. MarkerUpdateTask makes it visible.
        mapFragment.getView().setVisibility( View.INVISIBLE );

        ((CustomBgImageButton) view.findViewById( ResourceIdsPrimary.resIdM1 )).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Handled by the inherited fetchMyLocation.
                fetchMyLocation();
            }
        } );

        return view;
    }

    /**
     * Forwards to the map fragment.
     */

    @Override
    public void onDestroy()
    {
        if ( mapFragment != null )
        {
            mapFragment.onDestroy();
        }

        super.onDestroy();
    }

    /**
     * Forwards to the map fragment.
     */

    @Override
    public void onPause()
    {
        if ( mapFragment != null )
        {
            mapFragment.onPause();
        }

        super.onPause();
    }

    /**
     * Maps the clicked marker back to its location through markerLocations. A null launchUri, or a
     * marker with no entry, does nothing.
     */
    @Override
    public void onInfoWindowClick( Marker marker )
    {
        if ( launchUri != null )
        {
            LocationItem location = (LocationItem) markerLocations.get( marker.getId() );

            if ( location != null )
            {
                HashMap<String, String> substitutionMap = new HashMap<String, String>();

                // CATEGORY_NAME here comes from the location's key, not from categoryName. All
                // four values are URI-encoded before they are filled into the template.
                substitutionMap.put( "CATEGORY_NAME", Uri.encode( location.getKey() ) );
                substitutionMap.put( "CATEGORY_LABEL", Uri.encode( location.getCategoryLabel() ) );
                substitutionMap.put( "SELECTED_LOCATION_NAME", Uri.encode( location.getName() ) );
                substitutionMap.put( "SELECTED_LOCATION_LABEL", Uri.encode( location.getLabel() ) );

                String expandedUri = CollectionUtils.fillTemplate( launchUri, substitutionMap );
                Uri launchUri = Uri.parse( expandedUri );
                // When no plugin matches the expanded URI, an error is logged and nothing is
                // launched.
                PluginInfo plugin = app.getResourceByUri( launchUri );

                if ( plugin != null )
                {
                    Bundle extras = new Bundle();

                    // Copying the query parameters to the launch extras.
                    PluginManager.copyQueryToBundle( launchUri, extras );

                    // Records the launch under the source tag category_map before launching with
                    // the copied query extras.
                    StatsEvents.sendStartPluginUri( plugin.getPluginId(), "category_map", launchUri );

                    app.getDataStore().launch(plugin, extras);
                }

                else
                {
                    Logger2.error( "Plugin not found for map marker action: " + expandedUri );
                }
            }
        }
    }

    /**
     * Forwards to the map fragment and queues the pending load tasks.
     */

    @Override
    public void onResume()
    {
        super.onResume();

        if ( mapFragment != null )
        {
            mapFragment.onResume();
        }

        // Queueing the data loads and the marker update.
        if ( !categoriesHolder.isDone() )
        {
            // Only loads not yet finished are queued, so returning to the fragment reuses lists
            // already held.
            taskQueue.add( new CategoryLoadTask( session, categoriesHolder ) );
        }

        if ( !locationsHolder.isDone() )
        {
            taskQueue.add( new LocationLoadTask( session, locationsHolder ) );
        }

        if ( !categoriesHolder.isDone() || !locationsHolder.isDone() || !mapLoadedFlag.isDone() )
        {
            // A marker update is queued while any of its three preconditions is still open. When
            // all are done, onMapReady queues one instead.
            taskQueue.add( new MarkerUpdateTask( categoriesHolder, locationsHolder, mapLoadedFlag ) );
        }
    }

    /**
     * Saves the camera position, the map fragment state and the selected location.
     */

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Skips saving when the target's latitude or longitude is exactly 0, as for a (0, 0)
        // target. After recreation cameraPosition then stays null, and the bounds are fitted
        // again.
        if ( (mapController != null) &&
             (mapController.getCameraPosition().target.latitude != 0) &&
             (mapController.getCameraPosition().target.longitude != 0) )
        {
            outState.putParcelable( "se.evrivik.lib.mfr.category.CategoryMapFragment.MapCameraPosition", mapController.getCameraPosition() );
        }

        if ( mapFragment != null )
        {
            mapFragment.onSaveInstanceState( outState );
        }

        // Always written, even as null, so the null overrides the argument value on restore.
        outState.putString( "se.evrivik.lib.mfr.category.CategoryMapFragment.SelectedLocationName", selectedLocationName );
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        if ( mapFragment != null )
        {
            // Forwards the low-memory signal to the map fragment.
            mapFragment.onLowMemory();
        }
    }

    /**
     * Sets up the cluster manager and its renderer on the ready map.
     */

    @Override
    public void onMapReady( final GoogleMap mapController )
    {
        super.onMapReady( mapController );

        clusterManager = new ClusterManager( requireContext(), mapController );
        // Camera-idle events go to the cluster manager, so clusters are recomputed after panning
        // or zooming.
        mapController.setOnCameraIdleListener( clusterManager );
        clusterManager.setOnClusterItemClickListener( new ClusterManager.OnClusterItemClickListener()
        {
            @Override
            public boolean onClusterItemClick( ClusterItem item )
            {
                // Records the clicked location's name as the selection, so it survives state saves
                // and reopens after re-rendering.
                return onLocationClicked( (LocationMarkerItem) item );
            }

            public boolean onLocationClicked( LocationMarkerItem clusterItem )
            {
                LocationItem location = clusterItem.getLocation();

                if ( location != null )
                {
                    selectedLocationName = location.getName();
                }

                // Default behaviour.
                return false;
            }
        } );
        // Marker clicks are routed through the cluster manager, which dispatches the item click
        // listener above.
        mapController.setOnMarkerClickListener( clusterManager );
        clusterManager.setRenderer( new LocationMarkerRenderer( requireContext(), mapController, clusterManager ) );

        // When data is loaded and the map is measured, a fresh update draws the markers on this
        // newly ready map.
        if ( categoriesHolder.isDone() && locationsHolder.isDone() && mapLoadedFlag.isDone() )
        {
            taskQueue.add( new MarkerUpdateTask( categoriesHolder, locationsHolder, mapLoadedFlag ) );
        }
    }

    /**
     * Loads the category list for categoryName, stores it in the holder and succeeds. The holder
     * is set as this task's postcondition.
     */
    private class CategoryLoadTask extends Task
    {
        private final CategoryHolder holder;
        private final DataLoader loader;
        private final Uri uri;

        public CategoryLoadTask( CompanyHeaderConnection session, CategoryHolder holder )
        {
            this.holder = holder;
            setPostcondition( holder );

            // The URI includes categoryName, so the task must be built after onCreate has resolved
            // it.
            uri = Uri.parse( getString( ResourceIds.resIdLowerO1, app.getRegistrationId(), app.getRegistrationName(),
                    categoryName ) );
            loader = DataLoader.getLoader( requireActivity().getApplicationContext(), Category.class, Category.getCache(), session );
        }

        @Override
        public void execute()
        {
            loader.load( uri, RequestInterceptor.CacheOrServer );
            loader.addCallback( new GroupListListener()
            {
                @Override
                public void onLoaded( List items )
                {
                    // Items are stored before succeed, so the marker update reads a filled list.
                    holder.setItems( items );
                    CategoryLoadTask.this.succeed();
                }
            } );
        }
    }

    /**
     * Loads every location from the same resource the contents fragment uses, and hands them to
     * the holder.
     */
    private class LocationLoadTask extends Task
    {
        private final LocationHolder holder;
        private DataLoader loader;
        private Uri uri;

        public LocationLoadTask( CompanyHeaderConnection session, LocationHolder holder )
        {
            this.holder = holder;
            setPostcondition( holder );

            // Unlike the category URI, this one is built from the registration id and name only.
            uri = Uri.parse( getString( ResourceIds.resIdF1, app.getRegistrationId(), app.getRegistrationName() ) );
            loader = DataLoader.getLoader( requireActivity().getApplicationContext(), LocationItem.class, LocationItem.getFactory(),
                    session );
        }

        @Override
        public void execute()
        {
            loader.load( uri, RequestInterceptor.CacheOrServer );
            loader.addCallback( new GroupListListener()
            {
                @Override
                public void onLoaded( List items )
                {
                    holder.setItems( items );
                    // Marks this task as succeeded once the holder has its items.
                    LocationLoadTask.this.succeed();
                }
            } );
        }
    }

    /**
     * Draws the filtered locations as clustered markers once the categories, the locations and the
     * measured map are all ready.
     */
    private class MarkerUpdateTask extends Task
    {
        private final CategoryHolder categoriesHolder;
        private final LocationHolder locationsHolder;

        public MarkerUpdateTask( CategoryHolder categoriesHolder, LocationHolder locationsHolder, Precondition mapLoadedFlag )
        {
            this.categoriesHolder = categoriesHolder;
            this.locationsHolder = locationsHolder;

            // All three must be fulfilled before execute runs.
            this.addPreconditions( new Precondition[] { this.categoriesHolder, this.locationsHolder, mapLoadedFlag } );
        }

        @Override
        public void execute()
        {
            // Cleared first, so ids of removed markers cannot resolve to locations. The renderer
            // refills the map.
            markerLocations.clear();
            // Without a map fragment or a map view, the task returns here without calling succeed.
            if ( mapFragment == null )
            {
                return;
            }

            View map = mapFragment.getView();

            if ( map == null )
            {
                return;
            }

            // A null mapController skips drawing, but the map is still shown and the task
            // succeeds.
            if ( mapController != null )
            {
                clusterManager.clearItems();
                mapController.clear();

                // The locations are copied because the filter trims its list in place.
                final ArrayList<LocationItem> locations = new ArrayList<>( locationsHolder.getItems() );
                CategoryFilter filter = new CategoryFilter();
                // The filter is keyed to categoryName using the loaded category list.
                filter.setCategory( categoryName, categoriesHolder.getItems() );
                filter.filter( locations );

                if ( !locations.isEmpty() )
                {
                    LatLngBounds.Builder builder = LatLngBounds.builder();

                    for ( LocationItem location : locations )
                    {
                        // Every marker shares the same title format resource. Its snippet fills
                        // that format with the location's label and address.
                        LocationMarkerItem marker = new LocationMarkerItem( getString( ResourceIds.resIdLowerO ), location );

                        clusterManager.addItem( marker );
                        // Each marker position widens the bounds that are fitted below.
                        builder.include( marker.getPosition() );
                    }

                    clusterManager.cluster();

                    // A restored camera wins. For example, after recreation cameraPosition is set,
                    // so the view is not refitted.
                    if ( cameraPosition == null )
                    {
                        bounds = builder.build();
                        zoomToBounds( mapController, false );
                    }
                }
            }

            // Shown even when no location passed the filter.
            map.setVisibility( View.VISIBLE );
            succeed();
        }
    }

    /**
     * Precondition that carries the loaded category list. The list is null until setItems runs.
     */
    public static class CategoryHolder extends Precondition
    {
        private List items;

        public List getItems()
        {
            return items;
        }

        public void setItems( List items )
        {
            this.items = items;
        }
    }

    /**
     * Precondition that carries the loaded location list. The list is null until setItems runs.
     */
    public static class LocationHolder extends Precondition
    {
        private List items;

        public List getItems()
        {
            return items;
        }

        public void setItems( List items )
        {
            this.items = items;
        }
    }

    /**
     * Keeps the default cluster look. For each rendered item, it records the marker's location and
     * reopens the selected one's info window.
     */
    public class LocationMarkerRenderer extends DefaultClusterRenderer
    {
        /**
         * Creates the cluster renderer.
         * 
         * @param context App context used to retrieve the required marker images and for the cluster manager as well.
         * @param map     The underlying map that we will be operating on.
         * @param manager The cluster manager instance
         */

        public LocationMarkerRenderer( Context context, GoogleMap map, ClusterManager manager )
        {
            super( context, map, manager );
        }

        @Override
        protected void onClusterItemRendered( ClusterItem item, Marker marker )
        {
            bindMarker( (LocationMarkerItem) item, marker );
        }

        protected void bindMarker( LocationMarkerItem item, Marker marker )
        {
            // Runs the default rendering step before binding.
            super.onClusterItemRendered( item, marker );
            LocationItem location = item.getLocation();

            // Entries are added as items render, so onInfoWindowClick can resolve any rendered
            // marker.
            markerLocations.put( marker.getId(), location );

            // Showing the info window of the selected location unless it is already shown.
            if( location.getName().equals( selectedLocationName ) && !marker.isInfoWindowShown() )
            {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * ClusterItem that wraps a LocationItem. The title is the category label, and the position
     * comes from the location's coordinates.
     */
    private static class LocationMarkerItem implements ClusterItem
    {
        private final LocationItem location;
        private final String titleFormat;

        public LocationMarkerItem( String titleFormat, LocationItem location )
        {
            this.titleFormat = titleFormat;
            this.location = location;
        }

        @Override
        public String getSnippet()
        {
            // The format receives the label as its first argument and the address as its second.
            return String.format( titleFormat, location.getLabel(), location.getAddress() );
        }

        public LocationItem getLocation()
        {
            return this.location;
        }

        @Override
        public LatLng getPosition()
        {
            return new LatLng( location.getLatitude(), location.getLongitude() );
        }

        @Override
        public String getTitle()
        {
            return location.getCategoryLabel();
        }
    }
}
