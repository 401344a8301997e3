/*
 * Injects simulated network outcomes into authentication code for testing. Callers ask for a
 * connectivity flag or an HTTP-style status for a server type and receive the answer through a
 * callback. In Interactive mode each question becomes a dialog, and the answer is the button
 * pressed, or the caller's default when the dialog is cancelled. In other modes answers are taken
 * in order from per-server lists and fall back to the default once a list is empty or absent.
 * setTestCase picks the mode and reseeds the scenario lists, getStatus wraps the callback form
 * into a blocking call, and the mode and lists are static and shared by all callers.
 */
package app.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.CountDownLatch;

import logging.Logger2;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIds;

public abstract class AuthConfig {

    /**
     * NoTest and Interactive seed nothing in setTestCase. Each other case seeds one or more lists,
     * and every underscore-joined variant queues a resource 401, preceded by one or two 200s in
     * _Second and _Third.
     */
    public enum TestCase {
        NoTest,
        Interactive,

        LoginNoConnectivity,
        LoginUnreachable,
        LoginUnauthorized,
        LoginServerError,
        LogoutNoConnectivity,
        LogoutUnreachable,
        LogoutServerError,
        AuthReportNoConnectivity,
        AuthReportUnreachable,
        AuthReportUnauthorized,
        AuthReportServerError,

        ResourceUnauthorized,

        ResourceUnauthorized_Second,
        ResourceUnauthorized_Third,
        ResourceUnauthorized_RefreshNoConnectivity,
        ResourceUnauthorized_RefreshUnreachable,
        ResourceUnauthorized_RefreshUnauthorized,
        ResourceUnauthorized_RefreshServerError,
        ResourceUnauthorized_AuthReportNoConnectivity,
        ResourceUnauthorized_AuthReportUnreachable,
        ResourceUnauthorized_AuthReportUnauthorized,
        ResourceUnauthorized_AuthReportServerError,

        ResourceUnauthorized_RefreshUnauthorized_LoginNoConnectivity,
        ResourceUnauthorized_RefreshUnauthorized_LoginAuthReportNoConnectivity,
        ResourceUnauthorized_RefreshUnauthorized_CancelAuthReportNoConnectivity
    }

    /**
     * Key for the per-server result maps and part of the dialog text; StatusDialog offers a
     * different positive button for MFR_SERVER than for the other two.
     */
    public enum ServerType {
        AUTH_PROVIDER,
        RESOURCE_PROVIDER,
        MFR_SERVER
    };

    /**
     * Compile-time switch: the lists and maps below are created only when this is true and are
     * null otherwise.
     */
    public static final boolean enabled = false;

    /**
     * Scenario lists filled by setTestCase; status entries are 200, 401, 500 or -1, the last being
     * the value the status dialog's unreachable button reports.
     */
    private static final ArrayList<Integer> loginStatuses = enabled ? new ArrayList<>() : null;
    private static final ArrayList<Integer> resourceStatuses = enabled ? new ArrayList<>() : null;
    private static final ArrayList<Integer> logoutStatuses = enabled ? new ArrayList<>() : null;
    /**
     * Lists consulted by checkStatus and onConnectivity, one per server type; each lookup removes
     * the head, so a list is consumed front to back.
     */
    private static final EnumMap<ServerType, ArrayList<Integer>> statusResults = enabled ?
            new EnumMap<>(ServerType.class) : null;
    private static final ArrayList<Boolean> loginConnectivity = enabled ? new ArrayList<>() : null;
    private static final ArrayList<Integer> authReportStatuses = enabled ? new ArrayList<>() : null;
    private static final ArrayList<Boolean> authReportConnectivity = enabled ? new ArrayList<>() : null;
    private static final EnumMap<ServerType, ArrayList<Boolean>> connectivityResults = enabled ?
            new EnumMap<>(ServerType.class) : null;

    /**
     * Interactive switches both lookup methods from lists to dialogs; every other value uses the
     * lists.
     */
    private static TestCase testCase = TestCase.NoTest;

    /**
     * Result sink for onConnectivity; it may run before onConnectivity returns, or later on a
     * dialog click, depending on the mode.
     */
    public interface ConnectivityCallback {
        void onConnectivity(boolean connectivity);
    }

    /**
     * Result sink for checkStatus, with the same timing as ConnectivityCallback.
     */
    public interface StatusCallback {
        void onStatus(int status);
    }

    /**
     * Every scenario list is emptied before seeding, so switching cases never carries over
     * leftover entries; NoTest and Interactive have no branch and end with all lists empty.
     */
    public static void setTestCase(TestCase newTestCase) {
        Logger2.debug("*** Initialize test case: " + newTestCase);
        testCase = newTestCase;

        loginStatuses.clear();
        resourceStatuses.clear();
        logoutStatuses.clear();
        loginConnectivity.clear();
        authReportStatuses.clear();
        authReportConnectivity.clear();

        switch (testCase) {
            case LoginNoConnectivity:
                loginConnectivity.add(false);
                break;
            case LoginUnreachable:
                loginStatuses.add(-1);
                break;
            case LoginUnauthorized:
                loginStatuses.add(401);
                break;
            case LoginServerError:
                loginStatuses.add(500);
                break;

            // Logout and auth-report cases share seeds: both NoConnectivity cases queue false on
            // authReportConnectivity, and the Unreachable and ServerError pairs queue -1 or 500 on
            // logoutStatuses.
            case LogoutNoConnectivity:
            case AuthReportNoConnectivity:
                authReportConnectivity.add(false);
                break;
            case LogoutUnreachable:
            case AuthReportUnreachable:
                logoutStatuses.add(-1);
                break;
            case AuthReportUnauthorized:
                logoutStatuses.add(401);
                break;
            case LogoutServerError:
            case AuthReportServerError:
                logoutStatuses.add(500);
                break;

            case ResourceUnauthorized:
                resourceStatuses.add(401);
                break;
            case ResourceUnauthorized_Second:
                resourceStatuses.add(200);
                resourceStatuses.add(401);
                break;
            // Queues 200, 200, 401, so the first two resource checks succeed and the third is
            // rejected.
            case ResourceUnauthorized_Third:
                resourceStatuses.add(200);
                resourceStatuses.add(200);
                resourceStatuses.add(401);
                break;

            case ResourceUnauthorized_RefreshNoConnectivity:
                resourceStatuses.add(401);
                loginConnectivity.add(false);
                break;
            case ResourceUnauthorized_RefreshUnreachable:
                resourceStatuses.add(401);
                loginStatuses.add(-1);
                break;
            case ResourceUnauthorized_RefreshUnauthorized:
                resourceStatuses.add(401);
                loginStatuses.add(401);
                break;
            case ResourceUnauthorized_RefreshServerError:
                resourceStatuses.add(401);
                loginStatuses.add(500);
                break;

            case ResourceUnauthorized_AuthReportNoConnectivity:
                resourceStatuses.add(401);
                authReportConnectivity.add(false);
                break;
            case ResourceUnauthorized_AuthReportUnreachable:
                resourceStatuses.add(401);
                logoutStatuses.add(-1);
                break;
            case ResourceUnauthorized_AuthReportUnauthorized:
                resourceStatuses.add(401);
                logoutStatuses.add(401);
                break;
            case ResourceUnauthorized_AuthReportServerError:
                resourceStatuses.add(401);
                logoutStatuses.add(500);
                break;

            // Login connectivity queues true then false, so the first login connectivity check
            // passes and the next reports no connectivity.
            case ResourceUnauthorized_RefreshUnauthorized_LoginNoConnectivity:
                resourceStatuses.add(401);
                loginStatuses.add(401);
                loginConnectivity.add(true);
                loginConnectivity.add(false);
                break;
            // Both cases seed the same lists: resource 401, login 401 and auth-report connectivity
            // false.
            case ResourceUnauthorized_RefreshUnauthorized_LoginAuthReportNoConnectivity:
            case ResourceUnauthorized_RefreshUnauthorized_CancelAuthReportNoConnectivity:
                resourceStatuses.add(401);
                loginStatuses.add(401);
                authReportConnectivity.add(false);
                break;
        }
    }

    /**
     * In Interactive mode this returns at once and the callback fires later from the dialog;
     * otherwise the callback runs before return. For example a list holding only false yields
     * false on the first call and defaultValue on every later call.
     */
    public static void onConnectivity(ServerType serverType, boolean defaultValue,
                                                Object caller, ConnectivityCallback callback) {
        String callerStr = caller.getClass().getName();
        if (testCase == TestCase.Interactive) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(ConnectivityDialog.FragmentArgDefaultConnectivity, defaultValue);

            ConnectivityDialog dialog = new ConnectivityDialog();
            dialog.setCallback(callback);

            showDialog(dialog, serverType, getCallerName(caller), String.valueOf(defaultValue), bundle);
        } else {
            ArrayList<Boolean> results = connectivityResults.get(serverType);
            if (results == null || results.isEmpty()) {
                Logger2.debug("*** Connectivity [" + callerStr + "] " + serverType + " undefined => " + defaultValue);
                callback.onConnectivity(defaultValue);
            } else {
                // remove(0) consumes the head, so successive calls step through the list in order.
                boolean result = results.remove(0);
                Logger2.debug("*** Connectivity [" + callerStr + "] " + serverType + ": " + result);
                callback.onConnectivity(result);
            }
        }
    }

    /**
     * getSimpleName is empty for anonymous classes, so the binary name is cut after its last dot
     * instead; app.auth.Foo$1 becomes Foo$1, and a name without a dot is kept whole.
     */
    private static String getCallerName(Object caller) {
        String callerName = caller.getClass().getSimpleName();
        if (TextUtils.isEmpty(callerName)) {
            callerName = caller.getClass().getName();
            int pos = callerName.lastIndexOf('.');
            if (pos != -1) {
                callerName = callerName.substring(pos + 1);
            }
        }
        return callerName;
    }

    /**
     * Status counterpart of onConnectivity with the same choice between a dialog and a list
     * lookup.
     */
    public static void checkStatus(ServerType serverType, int defaultValue,
                                   Object caller, StatusCallback callback) {
        String callerStr = caller.getClass().getName();
        if (testCase == TestCase.Interactive) {
            Bundle bundle = new Bundle();
            bundle.putInt(StatusDialog.FragmentArgDefaultStatus, defaultValue);

            StatusDialog dialog = new StatusDialog();
            dialog.setCallback(callback);

            showDialog(dialog, serverType, getCallerName(caller), String.valueOf(defaultValue), bundle);
        } else {
            // statusResults is keyed by server type and is separate from the scenario lists; an
            // absent or drained list yields defaultValue.
            ArrayList<Integer> results = statusResults.get(serverType);
            if (results == null || results.isEmpty()) {
                Logger2.debug("*** Status [" + callerStr + "] " + serverType + " undefined => " + defaultValue);
                callback.onStatus(defaultValue);
            } else {
                int result = results.remove(0);
                Logger2.debug("*** Status [" + callerStr + "] " + serverType + ": " + result);
                callback.onStatus(result);
            }
        }
    }

    /**
     * Turns checkStatus into a blocking call by waiting on a one-shot latch that StatusWaiter
     * releases. In Interactive mode the release comes from a dialog click, which Android
     * dispatches on the main thread, so this must run on another thread. If interrupted, it
     * returns whatever status was stored, which is 0 when no callback has run yet.
     */
    public static int getStatus(ServerType serverType, int defaultValue, Object caller) {
        final CountDownLatch latch = new CountDownLatch(1);
        StatusWaiter waiter = new StatusWaiter(latch);
        checkStatus(serverType, defaultValue, caller, waiter);
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logger2.warn("Thread interrupted while waiting for status test value.", e);
        }
        return waiter.status;
    }

    /**
     * Stores the status before counting down, so the value is visible to the waiting thread once
     * await returns.
     */
    private static class StatusWaiter implements StatusCallback {
        private final CountDownLatch latch;
        private int status;

        public StatusWaiter(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onStatus(int status) {
            this.status = status;
            latch.countDown();
        }
    }

    /**
     * Fills the arguments that every AuthDialog reads: a title built from the caller name, and a
     * message chosen by dialog kind and formatted with the caller, server type name and default
     * value. Caller and server type name are also stored on their own, so the dialog can log them
     * and rebuild the enum. The fragment is shown without a tag through the support fragment
     * manager reached via the application instance.
     */
    private static void showDialog(AuthDialog dialog, ServerType serverType,
                                   String caller, String defaultValue, Bundle bundle) {
        MfrApplication app = MfrApplication.getInstance();
        bundle.putString(AuthDialog.FragmentArgTitle, app.getString(ResourceIds.auth_test_title, caller));
        bundle.putString(AuthDialog.FragmentArgMessage,
                app.getString(dialog instanceof ConnectivityDialog
                                ? ResourceIds.auth_test_connectivity_message
                                : ResourceIds.auth_test_status_message,
                        caller, serverType.name(), defaultValue));
        bundle.putString(AuthDialog.FragmentArgCaller, caller);
        bundle.putString(AuthDialog.FragmentArgServerType, serverType.name());
        dialog.setArguments(bundle);
        dialog.show(MfrApplication.getInstance().getAccount().getSupportFragmentManager(), null);
    }

    /**
     * Base for the test dialogs; its getters read only arguments that showDialog set, so they need
     * those arguments in place before use.
     */
    public static class AuthDialog extends DialogFragment {
        public static final String FragmentArgMessage = "se.evrivik.lib.mfr.auth.AuthConfig.FragmentArgMessage";
        public static final String FragmentArgTitle = "se.evrivik.lib.mfr.auth.AuthConfig.FragmentArgTitle";
        public static final String FragmentArgCaller = "se.evrivik.lib.mfr.auth.AuthConfig.FragmentArgCaller";
        public static final String FragmentArgServerType = "se.evrivik.lib.mfr.auth.AuthConfig.FragmentArgServerType";

        protected String getCaller() {
            return getArguments().getString(FragmentArgCaller);
        }

        protected String getTitle() {
            return getArguments().getString(FragmentArgTitle);
        }

        protected String getMessage() {
            return getArguments().getString(FragmentArgMessage);
        }

        /**
         * valueOf reverses the name() stored by showDialog; a missing or unknown name would throw.
         */
        protected ServerType getServerType() {
            return ServerType.valueOf(getArguments().getString(FragmentArgServerType));
        }
    }

    /**
     * The positive button routes through onCancel to report the default, and the negative button
     * reports false.
     */
    public static class ConnectivityDialog extends AuthDialog {
        public static final String FragmentArgDefaultConnectivity = "se.evrivik.lib.mfr.auth.AuthConfig.FragmentArgDefaultConnectivity";

        /**
         * Held only in a field, not in the arguments, so a fragment recreated by the system has
         * none; the null checks then let clicks only log.
         */
        private ConnectivityCallback callback;

        public void setCallback(ConnectivityCallback callback) {
            this.callback = callback;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getTitle())
                    .setMessage(getMessage())
                    .setPositiveButton(ResourceIds.auth_test_default_connectivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reuses onCancel so the default answer is logged and delivered in one
                            // place.
                            onCancel(dialog);
                        }
                    })
                    .setNegativeButton(ResourceIds.auth_test_no_connectivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger2.debug("*** Connectivity [" + getCaller()+ "] " + getServerType() + ": false");
                            if (callback != null) {
                                callback.onConnectivity(false);
                            }
                        }
                    });
            Dialog dialog = builder.create();
            // Back press and outside touch both cancel the dialog, which makes onCancel deliver
            // the default.
            dialog.setCanceledOnTouchOutside(true);
            setCancelable(true);
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Also called directly by the positive button, so both routes report the same default.
            Logger2.debug("*** Connectivity [" + getCaller() + "] " + getServerType() + ": " + getDefaultConnectivity());
            if (callback != null) {
                callback.onConnectivity(getDefaultConnectivity());
            }
        }

        /**
         * Falls back to true when the argument is absent.
         */
        private boolean getDefaultConnectivity() {
            return getArguments().getBoolean(FragmentArgDefaultConnectivity, true);
        }
    }

    /**
     * Buttons report 500 or -1 directly, and cancelling reports the default status.
     */
    public static class StatusDialog extends AuthDialog {
        public static final String FragmentArgDefaultStatus = "se.evrivik.lib.mfr.auth.AuthConfig.FragmentArgDefaultStatus";

        private StatusCallback callback;

        public void setCallback(StatusCallback callback) {
            this.callback = callback;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getTitle())
                    .setMessage(getMessage())
                    .setPositiveButton(ResourceIds.auth_test_server_error, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger2.debug("*** Status [" + getCaller() + "] " + getServerType() + ": 500");
                            if (callback != null) {
                                callback.onStatus(500);
                            }
                        }
                    })
                    .setNegativeButton(ResourceIds.auth_test_unreachable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger2.debug("*** Status [" + getCaller() + "] " + getServerType() + ": -1");
                            if (callback != null) {
                                callback.onStatus(-1);
                            }
                        }
                    });

            // For servers other than the MFR server the positive button reports 401 instead of 500
            if (getServerType() != ServerType.MFR_SERVER) {
                // setPositiveButton replaces the earlier positive button, so only one of 500 and
                // 401 is ever offered.
                builder.setPositiveButton(ResourceIds.auth_test_unauthorized, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger2.debug("*** Status [" + getCaller() + "] " + getServerType() + ": 401");
                        if (callback != null) {
                            callback.onStatus(401);
                        }
                    }
                });
            }

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            setCancelable(true);
            return dialog;
        }

        /**
         * Runs on back press or outside touch and delivers the default instead of a button value.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            Logger2.debug("*** Status [" + getCaller() + "] " + getServerType() + ": " + getDefaultStatus());
            if (callback != null) {
                callback.onStatus(getDefaultStatus());
            }
        }

        /**
         * Falls back to 200 when the argument is absent.
         */
        private int getDefaultStatus() {
            return getArguments().getInt(FragmentArgDefaultStatus, 200);
        }
    }
}
