/*
 * Singleton task that removes this device's FCM id from the server and establishes
 * UnregistrationState, with no preconditions. execute succeeds at once when there is no
 * registration id, since there is nothing to remove. Otherwise it posts the company name, type and
 * id to the url_unregister URL. A non-null response clears the registered-on-server flag and
 * succeeds the task. A null response leaves the flag unchanged and fails the task.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.http.HttpClient;
import app.http.ResponseHandler;
import logging.Logger2;

import java.util.HashMap;
import java.util.Map;

public class FcmUnregisterTask
        extends tasks.Task
{
    /**
     * The shared instance.
     */
    private static FcmUnregisterTask instance;

    /**
     * Kept by the shared instance; it comes from the first getInstance call.
     */
    private final Context context;

    private FcmUnregisterTask(Context context)
    {
        this.context = context;

        setPostcondition(UnregistrationState.getInstance());
    }

    private static void putDeviceParams(Context context, String regId,
            Map params)
    {
        final MfrApplication application =
                (MfrApplication)context.getApplicationContext();

        params.put("company_name", application.getRegistrationName());
        params.put("type", "FCM");
        params.put("identifier", regId);
    }

    /**
     * Created lazily; later calls ignore their context argument.
     */
    public static FcmUnregisterTask getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FcmUnregisterTask(context);
        }
        return instance;
    }

    private void sendUnregistration(final Context context,
            final String registrationId)
    {
        final HttpClient httpClient =
                new HttpClient(CompanyHeaderConnection.getInstance(context));
        Logger2.debug(
                "Attempting to unregister FCM device from server: registrationId=" +
                        registrationId);
        final HashMap params = new HashMap();
        putDeviceParams(context, registrationId, params);
        final Uri uri = Uri.parse(context.getString(StringIds.url_unregister,
                ((MfrApplication)context.getApplicationContext()).getRegistrationId()));
        final ResponseHandler.ResponseCallback callback = new ResponseHandler.ResponseCallback()
        {
            @Override
            public void onResult(String result)
            {
                if (result != null)
                {
                    // The flag is cleared only after the server has answered.
                    FcmPushService.setRegisteredOnServer(context, false);
                    FcmUnregisterTask.this.succeed();

                    Logger2.debug(
                            "FCM device unregistered from server: registrationId=" +
                                    registrationId);
                }
                else
                {
                    Logger2.warn(
                            "Could not unregister FCM device from server: registrationId=" +
                                    registrationId);
                    FcmUnregisterTask.this.fail();
                }
            }
        };
        httpClient.execute2(httpClient.newFormPost(uri, params), callback);
    }

    @Override
    public void execute()
    {
        final String registrationId = FcmPushService.getRegistrationId(context);
        if (TextUtils.isEmpty(registrationId))
        {
            Logger2.debug("Unregistration not needed - missing registrationId");
            // An empty id counts as success here, whereas FcmRegisterTask fails in the same case.
            succeed();
            return;
        }
        sendUnregistration(context, registrationId);
    }
}
