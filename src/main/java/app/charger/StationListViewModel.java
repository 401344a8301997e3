/*
 * Lists the charging stations whose GUIDs the plugin reports, each with a live status image loaded
 * from the station's icon request. Construction resolves the GUIDs to PluginInfo through the
 * server manager and wraps each in a StationItem, which attaches its image target as an
 * interceptor on the icon request. onCleared detaches all of these targets again.
 */
package app.charger;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import se.evrivik.lib.ev_charger.DrawableIds;
import se.evrivik.lib.ev_charger.EvChargerPlugin;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginManager;

import app.launch.ImageRequest;
import app.launch.PluginInfo;
import app.transaction.Transaction;

public class StationListViewModel extends ChargerPluginModel {
    private final MutableLiveData stations = new MutableLiveData();

    public StationListViewModel(Application app, EvChargerPlugin plugin) {
        super(app, plugin);

        loadStations(plugin);
    }

    private void loadStations(EvChargerPlugin plugin) {
        List<String> uris = plugin.getPlanActionGuids();

        // No GUIDs sets the list to null. GUIDs that resolve to nothing are skipped, which can
        // leave an empty but non-null list.
        if (uris == null || uris.isEmpty()) {
            stations.setValue(null);
            return;
        }

        PluginManager mgr = MfrApplication.getInstance().getServerManager();
        List<StationItem> items = new ArrayList();
        for (String guid : uris) {
            PluginInfo info = mgr.findByUri(guid);
            if (info != null) {
                items.add(new StationItem(info));
            }
        }
        stations.setValue(items);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Detaches every item's image target, so the icon requests no longer refer to targets of a
        // cleared view model.
        List<StationItem> stationList = (List)stations.getValue();
        if (stationList != null && !stationList.isEmpty()) {
            for (StationItem item : stationList) {
                item.unsubscribe();
            }
        }
    }

    public LiveData getStations() {
        return stations;
    }

    public void removeStation(PluginInfo mapGuid) {
        // Passes the station to the data store's launch with a null second argument; the stations
        // list is not updated here.
        MfrApplication.getInstance().getDataStore().launch(mapGuid, null);
    }

    public static class StationItem {
        private final PluginInfo station;
        private final ImageRequest.LiveImageTarget status;

        StationItem(PluginInfo station) {
            this.station = station;

            // Shows the placeholder first and the fallback drawable otherwise. The interceptor is
            // only added when the station has an icon request, but load is called either way.
            status = new ImageRequest.LiveImageTarget(
                    0,
                    DrawableIds.placeholderIcon,
                    DrawableIds.fallbackIcon);
            ImageRequest serverBadge = station.getIconRequest();
            if (serverBadge != null) {
                serverBadge.addInterceptor(status);
            }
            status.load(serverBadge);
        }

        public PluginInfo getStation() {
            return station;
        }

        public LiveData getStatus() {
            return status.getLiveData();
        }

        public String getName() {
            return station.getName();
        }

        void unsubscribe() {
            // Removes the target from the station's current icon request, if it has one.
            Transaction t = station.getIconRequest();
            if (t != null) {
                // Remove from transaction
                t.getInterceptors().remove(status);
            }
        }
    }
}
