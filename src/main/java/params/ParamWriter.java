package params;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

import app.http.HttpClient;
import app.http.ResponseHandler;
import logging.Logger2;
import tasks.Task;
import util.Filters;

import se.evrivik.lib.mapfragment.CompanyHeaderConnection;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.StringIds;

/**
 * Startup parameters of the device, posted on the app's event bus: each subscriber
 * puts its parameters, then they are posted to the server and the task ends.
 */
public class ParamWriter implements Filters.Delivered {
    private final Task task;
    private final HashMap<String, String> params = new HashMap<>();

    public ParamWriter(Task task) {
        this.task = task;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * Posts the collected parameters to the server; the task succeeds if it answers.
     */
    @Override
    public void onDelivered() {
        final MfrApplication app = MfrApplication.getInstance();
        final HashMap<String, String> body = new HashMap<>(params);
        params.clear();
        body.put("company_name", app.getRegistrationName());

        final Context context = app.getApplicationContext();
        final HttpClient httpClient = new HttpClient(CompanyHeaderConnection.getInstance(context));
        final Uri uri = Uri.parse(context.getString(StringIds.url_params, app.getRegistrationId()));
        httpClient.execute2(httpClient.newFormPost(uri, body), new ResponseHandler.ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    task.succeed();
                } else {
                    Logger2.warn("Could not post startup parameters to: " + uri);
                    task.fail();
                }
            }
        });
    }
}
