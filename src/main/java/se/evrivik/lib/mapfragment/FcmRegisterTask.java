/*
 * Singleton task that registers this device's FCM id with the server. It runs after the
 * StartupState precondition and establishes RegistrationState. execute reads the id from
 * FcmPushService and fails at once, with no request, if it is empty. Otherwise sendRegistration
 * posts a form of company name, type, id, locale and software, hardware and app version strings to
 * the url_register URL. Any non-null response records the device as registered on the server and
 * succeeds the task; null records it as unregistered and fails.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.http.HttpClient;
import app.http.ResponseHandler;
import logging.Logger2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FcmRegisterTask
        extends tasks.Task
{
    /**
     * The shared instance.
     */
    private static FcmRegisterTask instance;

    /**
     * Kept by the shared instance for its whole life; it comes from the first getInstance call.
     */
    private final Context context;

    private FcmRegisterTask(Context context)
    {
        this.context = context;

        setPreconditions(new tasks.Precondition[] {StartupState.getInstance()});
        setPostcondition(RegistrationState.getInstance());
    }

    /**
     * Fills the form, for example sw as "CODENAME RELEASE (SDK_INT)", hw as "MANUFACTURER MODEL
     * (BRAND)" and version as "name (code)". Locale.US keeps the numbers in ASCII digits whatever
     * the device locale.
     */
    private static void putDeviceParams(Context context, String regId,
            Map params)
    {
        final MfrApplication application =
                (MfrApplication)context.getApplicationContext();

        String value;
        params.put("company_name", application.getRegistrationName());
        params.put("type", "FCM");
        params.put("identifier", regId);

        // Device locale.
        Locale locale = Locale.getDefault();
        value = locale.toString();
        params.put("locale", value);

        // Android API version.
        value = String.format(Locale.US,
                "%s %s (%d)",
                Build.VERSION.CODENAME,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT);
        params.put("sw", value);

        // Hardware model.
        value = String.format(Locale.US,
                "%s %s (%s)",
                Build.MANUFACTURER,
                Build.MODEL,
                Build.BRAND);
        params.put("hw", value);

        // App version.
        value = String.format(Locale.US, "%s (%s)", AppVersion.CURRENT.getVersionName(),
                AppVersion.CURRENT.getVersionCode());
        params.put("version", value);
    }

    /**
     * Creates the instance lazily; once it exists, the context argument of later calls is ignored.
     */
    public static FcmRegisterTask getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FcmRegisterTask(context);
        }
        return instance;
    }

    private void sendRegistration(final Context context,
            final String registrationId)
    {
        final HttpClient httpClient =
                new HttpClient(CompanyHeaderConnection.getInstance(context));

        Logger2.debug(
                "Attempting to register FCM device on server: registrationId=" +
                        registrationId);
        final HashMap params = new HashMap();
        putDeviceParams(context, registrationId, params);
        // The url_register resource is formatted with the application's registration id.
        final Uri uri = Uri.parse(context.getString(StringIds.url_register,
                ((MfrApplication)context.getApplicationContext()).getRegistrationId()));

        final ResponseHandler.ResponseCallback callback = new ResponseHandler.ResponseCallback()
        {
            @Override
            public void onResult(String result)
            {
                boolean registered;
                // Any non-null response counts as success, whatever its content.
                registered = result != null;
                // The registered flag is stored before the task is completed, so code that runs on
                // completion sees the new value.
                FcmPushService.setRegisteredOnServer(context, registered);

                if (registered)
                {
                    FcmRegisterTask.this.succeed();

                    Logger2.debug(
                            "FCM device registered on server: registrationId=" +
                                    registrationId);
                }
                else
                {
                    FcmRegisterTask.this.fail();

                    Logger2.warn(
                            "Could not register FCM device on server: registrationId=" +
                                    registrationId);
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
            Logger2.debug("Registration not possible - missing registrationId");
            // Without an id the task fails and nothing is sent.
            fail();
            return;
        }
        sendRegistration(context, registrationId);
    }
}
