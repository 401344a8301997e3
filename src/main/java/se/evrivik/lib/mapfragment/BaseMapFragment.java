/*
 * Hosts a Google map whose camera frames a saved area together with the user's last known
 * position, and handles the location permission and location settings checks that the user's
 * position dot needs. onMapReady stores the map in mapController, which is null before that, and
 * turns on the my-location layer only if a location permission is held. fetchMyLocation either
 * reads the last location and reframes the camera, or asks for permissions. A grant arrives in
 * deliverResults, which runs the one-time settings check in requestLocation and then fetches
 * again, and the settings dialog's outcome returns through onActivityResult to toggle the layer.
 * bounds, myLocation and hasAskedForLocation survive recreation through the saved-instance Bundle.
 */
package se.evrivik.lib.mapfragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import app.media.FragmentIds;
import app.launch.PluginInfo;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Map;

/**
 * Base map fragment with support for fetching the user's location.
 */
public class BaseMapFragment
        <T extends PluginInfo>
        extends BasePluginFragment<T>
        implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    /**
     * Request code derived from the class name; onActivityResult compares against it to recognise
     * the result of the location settings dialog started in requestLocation.
     */
    private static final int requestLocationSettings =
            FragmentIds.fromName(
                    BaseMapFragment.class.getName() + ".RequestLocationSettings");
    /**
     * Coarse and fine location are asked for together; getPermissions returns this array, so a
     * subclass can override that method to ask for a different set.
     */
    private static final String[]
            locationPermissions
            = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Request code sent with the permission request in fetchMyLocation; deliverResults handles
     * only results that carry this code and hands the others to the superclass.
     */
    protected static final
    int requestLocationPermissions
            = FragmentIds.fromName
            (BaseMapFragment.class.getName() +
                    ".RequestLocationPermissions");
    /**
     * Built in onCreate from the application instance rather than the fragment's context, and used
     * by fetchMyLocation to read the last known location.
     */
    protected FusedLocationProviderClient
            locationClient;
    /**
     * Set when requestLocation starts a settings check and saved in the instance state, so the
     * settings prompt runs at most once per fragment, recreation included; no method here sets it
     * back to false.
     */
    protected boolean
            hasAskedForLocation;
    /**
     * Area the camera frames, restored from saved state; it may be null, in which case
     * zoomToBounds uses only myLocation, and fetchMyLocation widens it to include the user's
     * position.
     */
    protected LatLngBounds
            bounds;
    /**
     * Null until onMapReady; updateLocationEnabled, fetchMyLocation and deliverResults check for
     * null, but applyZoom reads it directly, so zoomToBounds must only run once the map is ready.
     */
    protected GoogleMap
            mapController;
    /**
     * Holds a pixel padding read from a dimension resource in onCreate; zoomToBounds passes it as
     * the padding argument of newLatLngBounds, not as a zoom level.
     */
    protected int
            zoom;
    /**
     * Last known user position, set by fetchMyLocation and saved in the instance state;
     * zoomToBounds adds it to the framed area.
     */
    protected LatLng
            myLocation;
    private boolean
            hasAskedForPermissions;

    /**
     * Only ever zooms out: if the camera is closer than getDefaultZoom it is set back to that
     * level, otherwise nothing moves. For example, a small area that left the camera at zoom 18
     * drops to 15, while zoom 12 is kept. animate chooses between an animated and an instant
     * camera change.
     */
    private
    void applyZoom
            (final boolean animate) {
        if (mapController.getCameraPosition().zoom > getDefaultZoom()) {
            final CameraUpdate
                    update;

            update = CameraUpdateFactory.zoomTo
                    (getDefaultZoom());

            if (animate) {
                mapController.animateCamera(update);
            } else {
                mapController.moveCamera(update);
            }
        }
    }

    /**
     * Handles the return from the location settings dialog: RESULT_OK turns the my-location layer
     * on, still subject to the permission check in updateLocationEnabled, and any other result
     * turns it off. Other request codes go to the superclass, which offers them to the permission
     * delegate first.
     */
    @Override
    public
    void onActivityResult(
            final int
                    requestCode,
            final int
                    resultCode,
            final Intent
                    data) {
        if (requestCode == requestLocationSettings) {
            updateLocationEnabled
                    (resultCode == Activity.RESULT_OK);
        } else {
            super.onActivityResult
                    (requestCode,
                            resultCode,
                            data);
        }
    }

    @Override
    public
    void onCreate
            (final Bundle
                     savedInstanceState) {
        // Runs first so that the superclass chain creates the permission delegate and restores the
        // back stack tag before this class reads its own state.
        super.onCreate
                (savedInstanceState);

        // The keys are prefixed with the class name and must match those written in
        // onSaveInstanceState; on first creation the fields keep their defaults.
        if (savedInstanceState != null) {
            bounds = savedInstanceState.getParcelable
                    (BaseMapFragment.class.getName() +
                            ".LatLngBounds");
            hasAskedForLocation =
                    savedInstanceState.getBoolean
                            (BaseMapFragment.class.getName() +
                                    ".HasAskedForLocation");
            myLocation = savedInstanceState.getParcelable
                    (BaseMapFragment.class.getName() +
                            ".MyLocation");
            hasAskedForPermissions =
                    savedInstanceState.getBoolean
                            (BaseMapFragment.class.getName() +
                                    ".HasAskedForPermissions");
        }

        locationClient
                = LocationServices.getFusedLocationProviderClient
                (MfrApplication.getInstance());

        // getDimensionPixelOffset truncates the dimension to whole pixels, which gives the padding
        // kept around the framed area.
        zoom = getResources().getDimensionPixelOffset
                (DimenRes.mapBoundsPadding);
    }

    /**
     * Starts a one-time check that the device's location settings satisfy a balanced-power request
     * with a 10-second interval. The guard returns early on every later call. A missing context
     * also returns early, but without setting the flag, so a later call can still run the check.
     */
    protected
    void requestLocation() {
        if (hasAskedForLocation) {
            return;
        }

        final
        Context
                context;

        context = getContext();

        if (context == null) {
            return;
        }

        // Set before the asynchronous check starts, so a second call made while the check is still
        // pending does nothing.
        hasAskedForLocation = true;

        final LocationRequest
                request;

        // 102 = balanced power accuracy.
        request = new LocationRequest.Builder
                (10 * 1000)
                .setPriority(102)
                .build();

        final LocationSettingsRequest
                settingsRequest;

        settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(request)
                .build();

        final Task<LocationSettingsResponse>
                task;

        // The check runs asynchronously and reports its outcome through the listeners added below.
        task = LocationServices.getSettingsClient(context)
                .checkLocationSettings(settingsRequest);

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public
                    void onSuccess
                            (final LocationSettingsResponse
                                     response) {
                        // The settings already satisfy the request, so the layer is turned on,
                        // subject to the permission check.
                        updateLocationEnabled(true);
                    }
                });

        task.addOnFailureListener(new OnFailureListener() {
                   @Override
                   public
                   void onFailure
                           (final Exception
                                    e) {
                       // Only a resolvable failure can be fixed by showing the system dialog; any
                       // other failure leaves the layer as it is.
                       if (e instanceof ResolvableApiException) {
                           try {
                               final ResolvableApiException
                                       resolvable;

                               resolvable = (ResolvableApiException) e;

                               // Launches the resolution dialog with no fill-in intent, flags or
                               // options; its outcome comes back to this fragment's
                               // onActivityResult under requestLocationSettings. If sending fails,
                               // the exception is dropped and nothing else happens.
                               startIntentSenderForResult(resolvable.getResolution()
                                               .getIntentSender(),
                                       requestLocationSettings,
                                       null,
                                       0,
                                       0,
                                       0, null);
                           } catch (IntentSender.SendIntentException
                                            ex) {
                               // Ignore the error.
                           }
                       }
                   }
               }
        );
    }

    /**
     * Either permission is enough, both for the my-location layer and for reading the last
     * location.
     */
    protected
    boolean hasLocationPermission
            () {
        return hasPermissions
                (Manifest.permission.ACCESS_FINE_LOCATION)
                ||
                hasPermissions
                        (Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Supplies the info window adapter that onMapReady sets; returning null keeps the map's
     * default info windows, and a subclass can override this to draw its own.
     */
    public
    GoogleMap.InfoWindowAdapter
    getMapOptions() {
        return null;
    }

    /**
     * Used both as the closest zoom allowed after framing, in applyZoom, and as the zoom for
     * centring on the user when no bounds exist.
     */
    protected
    float getDefaultZoom() {
        return 15.0f;
    }

    protected
    String[] getPermissions() {
        return locationPermissions;
    }

    /**
     * Does nothing before onMapReady. A requested true is forced to false when no location
     * permission is held, because the Maps SDK throws a SecurityException if the my-location layer
     * is enabled without one.
     */
    protected
    void updateLocationEnabled
            (final boolean enabled) {
        if (mapController != null) {
            boolean
                    value;

            value = enabled;

            if (value && !hasLocationPermission()) {
                value = false;
            }

            mapController.setMyLocationEnabled(value);
        }
    }

    /**
     * Frames the union of bounds and myLocation with the pixel padding in zoom, then caps the zoom
     * through applyZoom. With neither value set there is nothing to frame, so the camera is left
     * alone. If only myLocation is set, the area is a single point that newLatLngBounds would zoom
     * into as far as it can, and applyZoom brings that back to getDefaultZoom.
     */
    protected
    void zoomToBounds
            (final GoogleMap
                     controller,
             final boolean
                     animate) {
        if (bounds == null && myLocation == null) {
            return;
        }

        LatLngBounds.Builder
                builder;

        builder = LatLngBounds.builder();

        if (bounds != null) {
            // Adding the two corners is enough for the builder to reproduce the whole rectangle.
            builder.include(bounds.northeast)
                    .include(bounds.southwest);
        }

        if (myLocation != null) {
            builder.include(myLocation);
        }

        final CameraUpdate
                update;

        update = CameraUpdateFactory.newLatLngBounds
                (builder.build(), zoom);

        // When animated, the zoom cap is applied only after the animation finishes; onCancel does
        // nothing, so an interrupted animation leaves the zoom as the framing set it.
        if (animate) {
            controller.animateCamera(
                    update,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public
                        void onCancel() {

                        }

                        @Override
                        public
                        void onFinish() {
                            applyZoom(animate);
                        }
                    }
            );
        } else {
            // Without animation the move is immediate, so the cap can follow straight away.
            controller.moveCamera(update);
            applyZoom(animate);
        }
    }

    /**
     * With a permission held, reads the last known location asynchronously; a null location or a
     * map that is not ready yet is ignored. Without a permission it requests the set from
     * getPermissions, and the answer arrives in deliverResults.
     */
    protected
    void fetchMyLocation() {
        if (hasLocationPermission()) {
            final Task<Location>
                    lastTask;

            lastTask = locationClient.getLastLocation();

            lastTask.addOnSuccessListener
                    (new OnSuccessListener<Location>() {
                         @Override
                         public
                         void onSuccess
                                 (final Location
                                          location
                         ) {
                             if (location != null &&
                                     mapController != null) {
                                 final LatLng
                                         latLng;

                                 latLng = new LatLng
                                         (location.getLatitude(),
                                                 location.getLongitude());

                                 myLocation = latLng;

                                 if (bounds != null) {
                                     // including returns new bounds that also cover the position,
                                     // so the reframed view keeps the original area visible.
                                     bounds = bounds.including(latLng);
                                     zoomToBounds(mapController, true);
                                 } else {
                                     // With no area to frame, the camera simply centres on the
                                     // user at the default zoom.
                                     mapController.animateCamera
                                             (CameraUpdateFactory.newLatLngZoom
                                                     (latLng,
                                                             getDefaultZoom()));
                                 }
                             }
                         }
                     });
        } else {
            requestPermissions2
                    (getPermissions(),
                            requestLocationPermissions);
        }
    }

    /**
     * Reads the grant for each location permission from the result map; a missing entry counts as
     * not granted, and either grant is enough. On a grant it first runs the one-time settings
     * check and then fetches the location, which now passes the permission check. The layer is
     * then set straight from enabled, where true means a permission has just been granted. Other
     * request codes go to the superclass hook.
     */
    @Override
    public
    void deliverResults
            (final Map
                     request,
             final int
                     requestCode) {
        if (requestCode == requestLocationPermissions) {
            final Boolean
                    grantedFine;
            final Boolean
                    grantedCoarse;

            grantedFine =
                    (Boolean) request.get
                            (Manifest.permission.
                                    ACCESS_FINE_LOCATION);
            grantedCoarse =
                    (Boolean) request.get
                            (Manifest.permission.
                                    ACCESS_COARSE_LOCATION);

            final boolean
                    enabled;

            // The null checks cover a permission that is absent from the map, since unboxing a
            // null Boolean would throw.
            enabled = (grantedCoarse != null && grantedCoarse) ||
                    (grantedFine != null && grantedFine);

            if (enabled) {
                requestLocation();
                fetchMyLocation();
            }

            if (mapController != null) {
                mapController.setMyLocationEnabled(enabled);
            }
        } else {
            super.deliverResults(request, requestCode);
        }
    }

    /**
     * Empty default for clicks on a marker's info window; onMapReady registers this fragment as
     * the listener, so a subclass overrides this method to react to such clicks.
     */
    @Override
    public
    void onInfoWindowClick
            (final Marker
                    event) {

    }

    /**
     * Writes the four keys that onCreate reads back; renaming a key on one side only silently
     * loses that value.
     */
    @Override
    public
    void onSaveInstanceState
            (final Bundle
                     outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean
                (BaseMapFragment.class.getName() +
                        ".HasAskedForLocation", hasAskedForLocation);
        outState.putParcelable
                (BaseMapFragment.class.getName() +
                        ".LatLngBounds", bounds);
        outState.putParcelable
                (BaseMapFragment.class.getName() +
                        ".MyLocation", myLocation);
        outState.putBoolean
                (BaseMapFragment.class.getName() +
                        ".HasAskedForPermissions", hasAskedForPermissions);
    }

    /**
     * Stores the map and configures it. Enabling the layer here succeeds only if a permission is
     * already held, because this method neither fetches the location nor asks for permissions. The
     * map toolbar is turned off, and this fragment receives the info window clicks.
     */
    @Override
    public
    void onMapReady
            (final GoogleMap
                     googleMap) {
        mapController = googleMap;

        mapController.setInfoWindowAdapter
                (getMapOptions());
        updateLocationEnabled
                (true);
        mapController.getUiSettings()
                .setMapToolbarEnabled(false);
        mapController.setOnInfoWindowClickListener(this);
    }
}
