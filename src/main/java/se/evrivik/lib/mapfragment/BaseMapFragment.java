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

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Map;

/**
 * Base map fragment with support for fetching the user's location.
 */
public class BaseMapFragment
        <T extends PluginInfo>
        extends BasePluginFragment<T>
        implements w1.f_2, w1.c_2.d_2 {
    private static final int requestLocationSettings =
            FragmentIds.fromName(
                    BaseMapFragment.class.getName() + ".RequestLocationSettings");
    private static final String[]
            locationPermissions
            = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    protected static final
    int requestLocationPermissions
            = FragmentIds.fromName
            (BaseMapFragment.class.getName() +
                    ".RequestLocationPermissions");
    protected v1.b_2
            locationClient;
    protected boolean
            hasAskedForLocation;
    protected LatLngBounds
            bounds;
    protected w1.c_2
            mapController;
    protected int
            zoom;
    protected LatLng
            myLocation;
    private boolean
            hasAskedForPermissions;

    private
    void applyZoom
            (final boolean animate) {
        if (mapController.e().b > getDefaultZoom()) {
            final w1.a_2
                    update;

            update = w1.b_2.f
                    (getDefaultZoom());

            if (animate) {
                mapController.b(update);
            } else {
                mapController.j(update);
            }
        }
    }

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
    void O0
            (final Bundle
                     savedInstanceState) {
        super.O0
                (savedInstanceState);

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
                = v1.f_2.b
                (MfrApplication.getInstance());

        zoom = e0().getDimensionPixelOffset
                (DimenRes.mapBoundsPadding);
    }

    protected
    void requestLocation() {
        if (hasAskedForLocation) {
            return;
        }

        final
        Context
                context;

        context = K();

        if (context == null) {
            return;
        }

        hasAskedForLocation = true;

        final LocationRequest
                request;

        // 102 = balanced power accuracy.
        request = new LocationRequest.Builder
                (10 * 1000)
                .d(102)
                .a();

        final v1.g_2
                settingsRequest;

        settingsRequest = new v1.g_2.a_2()
                .a(request)
                .b();

        final E1.l_2<v1.h_2>
                task;

        task = v1.f_2.c(context)
                .d(settingsRequest);

        task.f(new E1.h_2<v1.h_2>() {
                    @Override
                    public
                    void d
                            (final v1.h_2
                                     response) {
                        updateLocationEnabled(true);
                    }
                });

        task.d(new E1.g_2() {
                   @Override
                   public
                   void e
                           (final Exception
                                    e) {
                       if (e instanceof U0.i_2) {
                           try {
                               final U0.i_2
                                       resolvable;

                               resolvable = (U0.i_2) e;

                               startIntentSenderForResult(resolvable.b()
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

    protected
    boolean hasLocationPermission
            () {
        return hasPermissions
                (Manifest.permission.ACCESS_FINE_LOCATION)
                ||
                hasPermissions
                        (Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public
    w1.c_2.b_2
    getMapOptions() {
        return null;
    }

    protected
    float getDefaultZoom() {
        return 15.0f;
    }

    protected
    String[] getPermissions() {
        return locationPermissions;
    }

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

            mapController.n(value);
        }
    }

    protected
    void zoomToBounds
            (final w1.c_2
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
            builder.include(bounds.b)
                    .include(bounds.a);
        }

        if (myLocation != null) {
            builder.include(myLocation);
        }

        final w1.a_2
                update;

        update = w1.b_2.b
                (builder.build(), zoom);

        if (animate) {
            controller.c(
                    update,
                    new w1.c_2.a_2() {
                        @Override
                        public
                        void a() {

                        }

                        @Override
                        public
                        void b() {
                            applyZoom(animate);
                        }
                    }
            );
        } else {
            controller.j(update);
            applyZoom(animate);
        }
    }

    protected
    void fetchMyLocation() {
        if (hasLocationPermission()) {
            final E1.l_2
                    lastTask;

            lastTask = locationClient.c();

            lastTask.f
                    (new E1.h_2<Location>() {
                         @Override
                         public
                         void d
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
                                     bounds = bounds.including(latLng);
                                     zoomToBounds(mapController, true);
                                 } else {
                                     mapController.b
                                             (w1.b_2.c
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

            enabled = (grantedCoarse != null && grantedCoarse) ||
                    (grantedFine != null && grantedFine);

            if (enabled) {
                requestLocation();
                fetchMyLocation();
            }

            if (mapController != null) {
                mapController.n(enabled);
            }
        } else {
            super.deliverResults(request, requestCode);
        }
    }

    @Override
    public
    void j
            (final y1.c_2
                    event) {

    }

    @Override
    public
    void k1
            (final Bundle
                     outState) {
        super.k1(outState);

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

    @Override
    public
    void u
            (final w1.c_2
                     googleMap) {
        mapController = googleMap;

        mapController.k
                (getMapOptions());
        updateLocationEnabled
                (true);
        mapController.i()
                .a(false);
        mapController.p(this);
    }
}
