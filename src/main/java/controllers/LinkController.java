/*
 * Whether the logged-in user has linked a charger vendor account, and the linking itself. stop()
 * asks the API for the link state, resume() asks again after dropping the cached answer, pause()
 * starts the vendor linking (a blocking browser round trip, run on a background thread). Every
 * change is sent to the observers as a StatusUpdate on the main thread: state is the linking
 * progress, detail whether the user is linked (null while unknown), success whether the last
 * check or linking ended linked. The last known answer is kept in the preferences per user.
 */
package controllers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.charging.ChargingSettings;
import app.charging.EnodeFacade;
import app.charging.ErrorReporter;
import app.enode.TargetType;
import app.media.AppExecutors;

import callback.Callback;

import enode.charger.Charger;
import enode.charger.PaginationModel;

import se.evrivik.lib.enode.ApiClient;
import se.evrivik.lib.enode.LinkApi;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PrefsStore;

public class LinkController {

    public enum LinkState {
        UNKNOWN,
        IN_PROGRESS,
        COMPLETE
    }

    public static class StatusUpdate {
        public final LinkState state;
        public final Boolean detail;
        public final boolean success;

        StatusUpdate(LinkState state, Boolean detail) {
            this.state = state;
            this.detail = detail;
            this.success = Boolean.TRUE.equals(detail);
        }
    }

    private static final String LINKED_KEY = LinkController.class.getName() + ".Linked";

    private final PrefsStore prefs;
    private final LinkApi linkApi;
    private final EnodeFacade enodeFacade;
    private final ChargingSettings settings;
    private final ErrorReporter errorReporter;
    private final LinkedHashSet<Callback> observers = new LinkedHashSet<>();
    private final AtomicBoolean busy = new AtomicBoolean();
    private volatile LinkState linkState = LinkState.UNKNOWN;
    private volatile Boolean linked;

    private LinkController(PrefsStore prefs, LinkApi linkApi, EnodeFacade enodeFacade, ChargingSettings settings,
                           ErrorReporter errorReporter) {
        this.prefs = prefs;
        this.linkApi = linkApi;
        this.enodeFacade = enodeFacade;
        this.settings = settings;
        this.errorReporter = errorReporter;
        if (prefs.contains2(LINKED_KEY)) {
            linked = prefs.getBoolean2(LINKED_KEY, false);
        }
    }

    public static LinkController create(PrefsStore prefs, LinkApi linkApi, EnodeFacade enodeFacade,
                                        ChargingSettings settings, ErrorReporter errorReporter) {
        return new LinkController(prefs, linkApi, enodeFacade, settings, errorReporter);
    }

    public void addObserver(Callback observer) {
        synchronized (observers) {
            observers.add(observer);
        }
        final StatusUpdate current = new StatusUpdate(linkState, linked);
        // Posted, never run inline: observers register from constructors.
        new Handler(Looper.getMainLooper()).post(() -> observer.invoke(current));
    }

    public void removeObserver(Callback observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    private void publish(LinkState state, Boolean isLinked) {
        linkState = state;
        linked = isLinked;
        if (isLinked != null) {
            prefs.putBoolean2(LINKED_KEY, isLinked);
        }
        final StatusUpdate update = new StatusUpdate(state, isLinked);
        final List<Callback> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        AppExecutors.mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Callback observer : copy) {
                    observer.invoke(update);
                }
            }
        });
    }

    private boolean checkLinked() {
        final ApiClient.ApiResult result = linkApi.getLinkState();
        return result != null && Boolean.TRUE.equals(result.value);
    }

    /**
     * Selects the first of the user's chargers when none is chosen yet.
     */
    private void selectDefaultCharger() {
        if (!TextUtils.isEmpty(settings.settingItem.getValue())) {
            return;
        }
        final ApiClient.ApiResult result = enodeFacade.getRoot();
        if (result == null || result.error != null || result.value == null) {
            return;
        }
        final List<Charger> chargers = ((PaginationModel<Charger>) result.value).getData();
        if (chargers != null && !chargers.isEmpty()) {
            settings.settingItem.setValue(chargers.get(0).getId());
            settings.saveAll(MfrApplication.getInstance());
        }
    }

    private void check() {
        if (!busy.compareAndSet(false, true)) {
            return;
        }
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean isLinked = checkLinked();
                    if (isLinked) {
                        selectDefaultCharger();
                    }
                    publish(LinkState.COMPLETE, isLinked);
                } finally {
                    busy.set(false);
                }
            }
        });
    }

    /**
     * Checks the link state.
     */
    public void stop() {
        check();
    }

    /**
     * Forgets the known link state and checks it again.
     */
    public void resume() {
        if (busy.get()) {
            return;
        }
        publish(LinkState.UNKNOWN, linked);
        check();
    }

    /**
     * Starts linking a charger vendor account.
     */
    public void pause() {
        if (!busy.compareAndSet(false, true)) {
            return;
        }
        publish(LinkState.IN_PROGRESS, linked);
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ApiClient.ApiResult result = errorReporter.runSafely(() -> linkApi.linkVendor(TargetType.CHARGER));
                    boolean isLinked = false;
                    if (result != null && result.value == LinkApi.LinkStatus.COMPLETE) {
                        isLinked = checkLinked();
                        if (isLinked) {
                            selectDefaultCharger();
                        }
                    } else if (result != null && result.value == LinkApi.LinkStatus.CANCELED) {
                        isLinked = Boolean.TRUE.equals(linked);
                    }
                    publish(LinkState.COMPLETE, isLinked);
                } finally {
                    busy.set(false);
                }
            }
        });
    }
}
