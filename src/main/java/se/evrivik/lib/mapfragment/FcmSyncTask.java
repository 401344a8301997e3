/*
 * Task that posts an empty form to the url_sync URL and establishes SyncState. A null response
 * fails the task. Any other response succeeds it and then resets StartupState. When push is
 * enabled, the constructor also makes it wait for UnregistrationState.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.net.Uri;

import app.http.HttpClient;
import app.http.ResponseHandler;

import java.util.HashMap;

public class FcmSyncTask
        extends tasks.Task
{
    private final Context context;

    public FcmSyncTask(Context context, tasks.Precondition ... preconditions)
    {
        this.context = context;

        // The caller's preconditions are copied into an array one longer, with UnregistrationState
        // last; two preconditions give three, and a null varargs array gives a one-element array.
        if (MainBaseActivity.isPushEnabled(context))
        {
            // Append the unregistration state to the preconditions.
            if (preconditions == null)
            {
                preconditions = new tasks.Precondition[1];
            }
            else
            {
                tasks.Precondition[] p =
                        new tasks.Precondition[preconditions.length + 1];
                System.arraycopy(preconditions, 0, p, 0, preconditions.length);
                preconditions = p;
            }
            preconditions[preconditions.length - 1] = UnregistrationState.getInstance();
        }
        setPreconditions(preconditions);
        setPostcondition(SyncState.getInstance());
    }

    @Override
    public void execute()
    {
        final Uri uri;
        final MfrApplication application = MfrApplication.getInstance();

        final HttpClient httpClient =
                new HttpClient(CompanyHeaderConnection.getInstance(context));

        uri = Uri.parse(application.getString(StringIds.url_sync,
                application.getRegistrationId()));

        final ResponseHandler.ResponseCallback callback = new ResponseHandler.ResponseCallback()
        {
            @Override
            public void onResult(String result)
            {
                if (result == null)
                {
                    FcmSyncTask.this.fail();
                    return;
                }
                FcmSyncTask.this.succeed();

                // StartupState is reset only after the task has succeeded.
                StartupState.getInstance().reset();
            }
        };
        httpClient.execute2(httpClient.newFormPost(uri, new HashMap()), callback);
    }
}
