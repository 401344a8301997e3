/*
 * Sends a lost-password reminder for one customer number and shows the outcome in a status line.
 * On the first onResume it posts a JSON body with the customer number to the plugin's
 * lost-password URI from an AsyncTask, which hands its result to the navigator's deliverResult
 * under this fragment's session and REQUEST_CODE; onActivityResult handles that code. There the
 * reply's d.Result flag picks the sent text, the server's d.Message, or a generic error. The
 * progress, error-colour and already-sent flags go through the saved state bundle, so a recreated
 * fragment neither resends nor loses its look.
 */
package app.auth.login;

import static logging.Logger2.error;
import static logging.Logger2.info;
import static logging.Logger2.warning;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.auth.AuthConfig;
import app.http.HttpClient;
import app.media.FragmentIds;

import org.json.JSONObject;

import se.evrivik.lib.cgi.pfu.PfuAuthPlugin;
import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.TaskHelperFragment;
import se.evrivik.lib.mapfragment.TaskHelperFragment.TaskClientId;

public class PfuLostPasswordFragment extends PluginHolder<PfuAuthPlugin>
{
    /**
     * Code built from a fixed name so the reminder result can be told apart in onActivityResult;
     * any other code goes to the superclass.
     */
    private static final int REQUEST_CODE = FragmentIds.forName("se.evrivik.lib.cgi.pfu.PfuLostPasswordFragment.Reminder");

    private TextView statusText;
    private ProgressBar progressBar;

    /**
     * Navigator client id: created or restored in onCreate, saved in onSaveInstanceState, attached
     * in onResume, detached in onPause and unregistered in popToBackStackTag.
     */
    private TaskClientId session;
    /**
     * Null when there is no plugin or parsing throws; sendReminder then shows the generic error
     * instead of posting.
     */
    private Uri lostPasswordUri;
    /**
     * Set only when the arguments hold customer_id; otherwise null and no request is sent.
     */
    private String customerId;

    /**
     * Read in onCreate but applied to the bar in onCreateView, because the bar doesn't exist yet
     * when onCreate runs.
     */
    private boolean activityBarVisible;
    /**
     * Chooses the status colour in updateStatusColor; showError sets it and showStatus clears it.
     */
    private boolean displaysError;
    /**
     * Saved in state so a recreated fragment doesn't post the reminder a second time.
     */
    private boolean reminderRequested;

    private void sendReminder()
    {
        // Both values are needed, as request target and body; if either is null the user gets the
        // generic error and the spinner is hidden.
        if (lostPasswordUri != null && customerId != null)
        {
            showStatus(getString(StringRes.stringReminderSending));
            setProgressVisible(true);
            // The task holds the navigator and session rather than this fragment, and reports back
            // only through deliverResult with REQUEST_CODE.
            new ReminderTask(getNavigator(), session, REQUEST_CODE, lostPasswordUri, customerId).execute();
        }
        else
        {
            showError(getString(StringRes.stringErrorGeneric));
            setProgressVisible(false);
        }
    }

    private void showError(final String status)
    {
        // Before onCreateView runs statusText is null, so the message is dropped and displaysError
        // keeps its old value.
        if (statusText != null)
        {
            displaysError = true;
            statusText.setText(status);
            updateStatusColor();
        }
    }

    private void showStatus(final String status)
    {
        if (statusText != null)
        {
            displaysError = false;
            statusText.setText(status);
            updateStatusColor();
        }
    }

    private void updateStatusColor()
    {
        if (statusText != null)
        {
            final int color;

            // The colour follows displaysError each time, which is why onCreateView calls this to
            // repaint a restored error state.
            color = statusText.getResources().getColor(displaysError
                    ? ColorRes.colorError
                    : ColorRes.colorNormal);

            statusText.setTextColor(color);
        }
    }

    private void setProgressVisible(final boolean state)
    {
        if (progressBar != null)
            progressBar.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == REQUEST_CODE)
        {
            String error;
            // The spinner is hidden for every outcome of this request before the reply is
            // examined.
            setProgressVisible(false);

            error = null;
            // Examples: {"d":{"Result":true}} shows the sent text and returns;
            // {"d":{"Result":false,"Message":"x"}} shows x as an error; a cancelled result,
            // unparsable JSON or a missing d falls through to the generic error.
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    String json;
                    JSONObject response;

                    // This key must match the one ReminderTask.deliverResult puts into the Intent.
                    json = data.getStringExtra("SendPasswordReminderTaskExtraResultJson");
                    response = new JSONObject(json).getJSONObject("d");

                    // optBoolean defaults to false, so a missing Result counts as failure and the
                    // Message path is tried.
                    if (response.optBoolean("Result", false))
                    {
                        showStatus(getString(StringRes.stringReminderSent));
                        return;
                    }
                    else
                    {
                        // getString throws when Message is absent, so error stays null and the
                        // generic text is shown.
                        error = response.getString("Message");
                        info("Lost password request failed with message: " + error);
                    }
                }
                catch (final Exception error2)
                {
                    error("Error parsing lost password result JSON", error2);
                }
            }

            if (error != null)
                showError(error);
            else
                showError(getString(StringRes.stringErrorGeneric));
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle state)
    {
        super.onCreate(state);

        final PfuAuthPlugin plugin;

        plugin = getPlugin();
        if (plugin != null)
        {
            // The session is created only when a plugin exists; otherwise it stays null, as do the
            // URI and customer id.
            session = getNavigator().createClientId(state);

            // Needs an arguments bundle: getArguments() returns null when none was set, and this
            // call would then throw.
            if (getArguments().containsKey("customer_id"))
                customerId = getArguments().getString("customer_id");

            try
            {
                // A failure here is only logged and leaves lostPasswordUri null.
                this.lostPasswordUri = Uri.parse(plugin.getLostPasswordUri());
            }
            catch (final Exception error)
            {
                warning("Error creating lost password URI", error);
            }
        }

        if (state != null)
        {
            activityBarVisible = state.getBoolean("ActivityBarVisible", false);
            displaysError = state.getBoolean("DisplaysError", false);
            reminderRequested = state.getBoolean("ReminderRequested", false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle state)
    {
        final View root;

        root = inflater.inflate(LayoutRes.layoutReminder, parent, false);
        statusText = root.findViewById(IdRes.statusText);
        progressBar = root.findViewById(IdRes.progressBar);

        final TextView messageText;
        messageText = root.findViewById(IdRes.messageText);

        if (messageText != null)
            messageText.setText(StringRes.stringReminderInstructions);

        if (statusText != null)
        {
            // setFreezesText makes the TextView keep its text in its own saved state, so the
            // message survives recreation along with displaysError.
            statusText.setFreezesText(true);
            updateStatusColor();
        }

        setProgressVisible(activityBarVisible);
        return root;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with attachFragment in onResume.
        getNavigator().detachFragment(this, session);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The reminder is sent only once, on the first resume
        if (!reminderRequested)
        {
            // The flag is set before sending, so whatever sendReminder does, the next resume won't
            // send again.
            reminderRequested = true;
            sendReminder();
        }
        // Attaching runs before the task's onPostExecute, which the main thread runs only after
        // this callback returns.
        getNavigator().attachFragment(this, session);
    }

    @Override
    public void onSaveInstanceState(final Bundle state)
    {
        super.onSaveInstanceState(state);
        getNavigator().saveClientId(state, session);
        state.putBoolean("ReminderRequested", reminderRequested);
        // Stores the bar's real visibility rather than activityBarVisible, since a delivered
        // result may already have hidden it.
        state.putBoolean("ActivityBarVisible", (progressBar != null) && (progressBar.getVisibility() == View.VISIBLE));
        state.putBoolean("DisplaysError", displaysError);
    }

    @Override
    protected void popToBackStackTag()
    {
        super.popToBackStackTag();
        // Drops the session once the fragment has left the back stack.
        getNavigator().unregisterClient(session);
    }

    /**
     * Posts on a background thread and delivers on the main thread; it keeps only the navigator,
     * ids and request data.
     */
    private static class ReminderTask extends AsyncTask<Void, Void, String>
    {
        private final TaskHelperFragment fragment;
        private final TaskClientId session;
        private final int requestCode;
        private final Uri url;
        private final String requestBody;

        ReminderTask(
              final TaskHelperFragment fragment,
              final TaskClientId session,
              final int requestCode,
              final Uri url,
              final String customerId)
        {
            this.fragment = fragment;
            this.session = session;
            this.requestCode = requestCode;
            this.url = url;
            // The body is built once in the constructor; if building fails, requestBody stays
            // null.
            this.requestBody = buildRequestBody(customerId);
        }

        private String buildRequestBody(final String customerId)
        {
            String body;

            body = null;
            try
            {
                JSONObject params;
                params = new JSONObject();
                // For customer 12345 the body is {"customerNumber":"12345"}.
                params.put("customerNumber", customerId);
                body = params.toString();
            }
            catch (final Exception error)
            {
                warning("Error building request data", error);
            }
            return body;
        }

        /**
         * Returns the reply body when HttpClient.isSuccess accepts the status and null on any
         * other status or exception; deliverResult turns null into RESULT_CANCELED with no Intent.
         */
        public String postRequest(final Void... none)
        {
            String result = null;
            try
            {
                int code;
                byte[] reply;
                HttpClient.HttpRequest request;

                request = new HttpClient().newJsonPost(url, requestBody);

                request.execute3();
                code = request.getStatusCode();

                // With AuthConfig enabled, the status it returns replaces the real one and decides
                // success below.
                if (AuthConfig.enabled)
                    code = AuthConfig.getStatus(AuthConfig.ServerType.AUTH_PROVIDER, code, this);

                // The body is read even on failure so it can be logged before being discarded.
                reply = request.getBytes2();
                result = new String(reply, "UTF-8");

                if (HttpClient.isSuccess(code))
                    info("Lost password POST OK");
                else
                {
                    info("Lost password POST failed with data: " + result);
                    result = null;
                }
            }
            catch (final Exception error)
            {
                warning("Error posting lost password request", error);
            }

            return result;
        }

        public void deliverResult(final String result)
        {
            Intent data;
            int code;

            data = null;
            code = Activity.RESULT_CANCELED;

            if (result != null)
            {
                code = Activity.RESULT_OK;
                data = new Intent();
                data.putExtra("SendPasswordReminderTaskExtraResultJson", result);
            }
            fragment.deliverResult(session, requestCode, code, data);
        }

        @Override
        public String doInBackground(final Void... data)
        {
            return postRequest(data);
        }

        @Override
        public void onPostExecute(final String result)
        {
            deliverResult(result);
        }
    }
}
