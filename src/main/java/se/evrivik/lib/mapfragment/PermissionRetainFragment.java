package se.evrivik.lib.mapfragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This fragment shields the permission request against destruction due to configuration changes.
 */
public class PermissionRetainFragment extends BasePermissionFragment
{
    /** Locking object for management of the request queue. */
    private static final Object LOCK = new Object();

    /**
     * The queue of permission requests.
     * All requests are put into the queue and only then the request processing is scheduled.
     */
    private static final Queue pendingRequests = new ConcurrentLinkedQueue<>();

    /** The currently executing request. */
    private static PendingRequest current;

    private boolean attached;

    /** Process the next request in queue if any. */
    private void dispatchNext()
    {
        if (!attached)
            return;

        final PendingRequest request;
        synchronized (LOCK)
        {
            if (current != null)
            {
                // A request is in progress.
                return;
            }
            request = current = (PendingRequest)pendingRequests.poll();
        }
        if (request == null)
            return;

        super.requestPermissionsWithOptions(request.permissions, request.explicit,
                request.showRationale, request.requestCode);
    }

    /**
     * Get the permission fragment, adding it to the FragmentManager if needed.
     * @param fm The FragmentManager.
     * @return The permission fragment.
     */
    public static PermissionRetainFragment attach(FragmentManager fm)
    {
        PermissionRetainFragment rf =
                (PermissionRetainFragment)fm.findFragmentByTag("RetainedPermissionFragment");
        if (rf == null)
        {
            rf = new PermissionRetainFragment();
            rf.setRetainInstance(true);
            fm.beginTransaction().add(rf, "RetainedPermissionFragment").commit();
        }
        return rf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        attached = true;
    }

    @Override
    public void deliverResults(Map<String, Boolean> grantResults, int requestCode)
    {
        final PermissionCallback callback;
        synchronized (LOCK)
        {
            final PendingRequest request = current;
            callback = request!= null ? request.callback : null;
            current = null;
        }
        if (callback != null)
            callback.deliverResults(grantResults, requestCode);

        // Process next request if any.
        dispatchNext();
    }

    @Override
    public void configureSettingsDialog(int requestCode, PermissionDelegate.DialogConfig config)
    {
        final PermissionCallback callback;
        synchronized (LOCK)
        {
            final PendingRequest request = current;
            callback = request!= null ? request.callback : null;
        }
        if (callback != null)
            callback.configureSettingsDialog(requestCode, config);
    }

    @Override
    public void configureRationaleDialog(int requestCode, PermissionDelegate.DialogConfig config)
    {
        final PermissionCallback callback;
        synchronized (LOCK)
        {
            final PendingRequest request = current;
            callback = request!= null ? request.callback : null;
        }
        if (callback != null)
            callback.configureRationaleDialog(requestCode, config);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        attached = true;
        dispatchNext();
    }

    @Override
    public void onDetach()
    {
        attached = false;
        super.onDetach();
    }

    /**
     * Callback for permission results and dialog configuration.
     */
    public interface PermissionCallback
    {
        void deliverResults(Map<String, Boolean> grantResults, int requestCode);
        void configureSettingsDialog(int requestCode, PermissionDelegate.DialogConfig config);
        void configureRationaleDialog(int requestCode, PermissionDelegate.DialogConfig config);
    }

    /**
     * Helper implementation for PermissionCallback with no-op implementation for all methods.
     */
    public static abstract class PermissionCallbackAdapter
            implements PermissionCallback
    {
        @Override
        public void deliverResults(Map<String, Boolean> grantResults, int requestCode)
        {

        }

        @Override
        public void configureSettingsDialog(int requestCode, PermissionDelegate.DialogConfig config)
        {

        }

        @Override
        public void configureRationaleDialog(int requestCode, PermissionDelegate.DialogConfig config)
        {

        }
    }

    /**
     * Place the permission request into the queue for future processing.
     * @param permission The permission to request.
     * @param showRationale If a rationale message should be displayed if the request is denied.
     * @param requestCode The requestCode (useful for distinguishing between multiple concurrent
     *                    requests).
     * @param cb The callback for result and dialog configuration.
     */
    public final void request(String permission, boolean explicit, boolean showRationale,
            int requestCode, PermissionCallback cb)
    {
        requestAll(new String[] {permission}, explicit, showRationale, requestCode, cb);
    }

    /**
     * Place the permission requests into the queue for future processing.
     * @param permissions The permissions to request.
     * @param explicit If the permissions have to be requested explicitly.
     * @param showRationale If a rationale message should be displayed if the request is denied.
     * @param requestCode The requestCode (useful for distinguishing between multiple concurrent
     *                    requests).
     * @param cb The callback for result and dialog configuration.
     */
    public final void requestAll(String[] permissions, boolean explicit, boolean showRationale,
            int requestCode, PermissionCallback cb)
    {
        pendingRequests.add(new PendingRequest(permissions, explicit, showRationale,
                requestCode, cb));
        dispatchNext();
    }

    /** Data class for queued permission requests. */
    private static class PendingRequest
    {
        private final String[] permissions;
        private final boolean showRationale;
        private final int requestCode;
        private final PermissionCallback callback;
        private final boolean explicit;

        PendingRequest(String[] permissions, boolean explicit, boolean showRationale,
                int requestCode, PermissionCallback cb)
        {
            this.permissions = permissions;
            this.showRationale = showRationale;
            this.requestCode = requestCode;
            this.callback = cb;
            this.explicit = explicit;
        }
    }
}
