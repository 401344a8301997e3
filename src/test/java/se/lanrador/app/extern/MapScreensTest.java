package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.categories.CategoryMapFragment;
import se.evrivik.lib.geo.PickLocation;

/** The map screens: the category map's markers and the location picker that send message opens. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest
{
    @Test
    public void categoryMapAddsAMarkerPerLocationOfTheCategory() throws Exception
    {
        Main main = AppRun.start();
        PlayServicesHost host = new PlayServicesHost();
        List<OnMapReadyCallback> queued = new ArrayList<>();
        // the host hands its map to the callbacks the library holds once the map fragment runs
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f)
            {
                if (f instanceof SupportMapFragment)
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            queued.addAll(PlayServicesHost.pendingCallbacks(f));
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                        for (OnMapReadyCallback callback : queued)
                            callback.onMapReady(host.map);
                    });
            }
        }, true);
        AppRun.open("category-map", null);
        assertTrue("markers " + host.markers, AppRun.waitFor(() -> host.markers.size() == 2));
        assertTrue(queued.toString(), queued.size() == 1 && queued.get(0) instanceof CategoryMapFragment);

        List<String> shown = host.markers.stream().map(m -> m.getTitle() + "|" + m.getSnippet() + "|" + m.getPosition())
                .sorted().collect(Collectors.toList());
        assertEquals(List.of("Offices|Head office\nStorgatan 1, Stockholm|lat/lng: (59.3326,18.0649)",
                "Service points|Service point north\nNorrgatan 5, Uppsala|lat/lng: (59.8586,17.6389)"), shown);
    }

    @Test
    public void categoryMapAddsTheMarkersWhenTheMapIsReadyOnlyAfterTheData() throws Exception
    {
        Main main = AppRun.start();
        PlayServicesHost host = new PlayServicesHost();
        AppRun.open("category-map", null);
        // the map view shows once the data are loaded and it has a size; only then is the map ready
        assertTrue(AppRun.waitFor(() -> {
            Fragment map = AppRun.find(main.getSupportFragmentManager(), SupportMapFragment.class);
            return map != null && map.getView() != null && map.getView().getVisibility() == View.VISIBLE;
        }));
        for (OnMapReadyCallback callback : PlayServicesHost.pendingCallbacks(
                AppRun.find(main.getSupportFragmentManager(), SupportMapFragment.class)))
            callback.onMapReady(host.map);
        assertTrue("markers " + host.markers, AppRun.waitFor(() -> host.markers.size() == 2));
    }

    @Test
    public void aPositionPickedOnTheMapFillsSendMessagesLocation() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("send-message", null);
        pickOnMap(main, new LatLng(59.3326, 18.0649));
        TextView location = main.findViewById(se.evrivik.lib.mapfragment.R.id.location_text);
        AppRun.waitFor(() -> location.getText().length() > 0);
        assertEquals("59.33260, 18.06490", location.getText().toString());
    }

    /**
     * Taps the location button of the shown send message page, taps the position on the picker's
     * map and confirms it; the result goes back to send message as Android hands it to the caller.
     */
    static void pickOnMap(Main main, LatLng at) throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(se.evrivik.lib.mapfragment.R.id.location_button).performClick();
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PickLocation.class.getName(), started.intent.getComponent().getClassName());

        // the picker: its map view holds the map callback until the host hands it a map; then a tap
        PickLocation picker = Robolectric.buildActivity(PickLocation.class, started.intent).setup().get();
        MapView mapView = picker.findViewById(se.evrivik.lib.geo.R.id.evd_lib_geo_pl_MapView);
        // without the Play services host the map view shows the library's own notice
        assertTrue(AppRun.texts(mapView).toString(), String.join("", AppRun.texts(mapView)).contains("Google Play services"));
        PlayServicesHost host = new PlayServicesHost();
        for (OnMapReadyCallback callback : PlayServicesHost.pendingCallbacks(mapView))
            callback.onMapReady(host.map);
        host.fire("setOnMapClickListener", at);
        assertEquals(1, host.markers.size());
        // no geocoder backend: the code's own error path tells the user, the address stays empty
        String error = picker.getString(se.evrivik.lib.geo.R.string.evd_lib_geo_pl_ReverseGeocodeError);
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));

        picker.findViewById(se.evrivik.lib.geo.R.id.evd_lib_geo_pl_ConfirmLocationButton).performClick();
        AppRun.waitFor(() -> true);
        AlertDialog confirm = (AlertDialog) ((PickLocation.ConfirmAddressDialog) picker.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof PickLocation.ConfirmAddressDialog).findFirst().get())
                .getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(picker::isFinishing));

        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
