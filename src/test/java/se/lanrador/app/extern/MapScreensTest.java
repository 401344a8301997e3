package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.categories.CategoryMapFragment;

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
}
