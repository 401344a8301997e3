/*
 * Drives the vendor linking flow. linkVendor posts a link request carrying a redirect URI built
 * from string resources, then reads linkUrl from the response. It opens that URL through
 * EnodeCustomTabsActivity and blocks until the app's main activity resumes with the redirect.
 * ActivityWaiter hands the result from the main-thread lifecycle callback to the waiting thread
 * through an atomic reference, a flag and a one-shot latch. Because the waiting thread blocks
 * until a resume that the main thread delivers, linkVendor has to be called off the main thread.
 * Each result value is a LinkStatus; error holds an ApiException when there is one.
 */
package se.evrivik.lib.enode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.media.AppExecutors;

import app.enode.StringResourceIds;
import app.enode.TargetType;

import logging.Logger2;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.MainBaseActivity;
import se.evrivik.lib.mapfragment.MfrApplication;

public class LinkApi {

    /**
     * Used as ApiResult.value for the link calls. CANCELED carries no error, while FAILED usually
     * does.
     */
    public enum LinkStatus {

        CANCELED,
        FAILED,
        COMPLETE
    }

    private static class ActivityWaiter {

        /**
         * Written by the callback on the main thread and read by the waiting thread after the
         * latch opens.
         */
        private final AtomicReference<ApiClient.ApiResult> result = new AtomicReference<>(null);
        private final AtomicBoolean finished = new AtomicBoolean(false);
        private final CountDownLatch latch = new CountDownLatch(1);

        /**
         * Holds the application, which is used to register lifecycle callbacks and read string
         * resources.
         */
        private final MfrApplication activity;

        private EnodeDates.EmptyActivityCallbacks callbacks;

        ActivityWaiter(MfrApplication activity) {
            this.activity = activity;
        }

        /**
         * Built once and cached, so register, unregister and the callback's own self-removal all
         * pass the same object.
         */
        private EnodeDates.EmptyActivityCallbacks getLifecycleCallbacks() {

            if (callbacks == null) {
                // If the current intent has a matching scheme, a mismatched redirect result is
                // reported as canceled instead of failed.
                final boolean schemeMatch = hasMatchingScheme();
                // schemeMatch is captured when the callbacks are first built during register,
                // which is before the browser redirect arrives.
                callbacks = new EnodeDates.EmptyActivityCallbacks() {
                    @Override
                    public void onActivityResumed(final Activity activity) {
                        super.onActivityResumed(activity);
                        // Resumes of any other activity, such as EnodeCustomTabsActivity, are
                        // ignored and leave the waiter registered and waiting.
                        if (!(activity instanceof MainBaseActivity)) {
                            return;
                        }
                        // Parse the result from URI query parameters.
                        final Uri resultUri = activity.getIntent().getData();
                        // A main-activity resume with no data URI means the user came back without
                        // a redirect, so the link counts as canceled.
                        if (resultUri == null) {
                            result.set(new ApiClient.ApiResult(LinkStatus.CANCELED, null));
                        } else {
                            // This only checks against errors returned in the redirect URI.
                            final String errorQueryParam = resultUri.getQueryParameter("error");
                            if (errorQueryParam != null) {
                                // Only this exact error text counts as a user cancel; any other
                                // error value becomes FAILED with that text as the message.
                                if ("user closed session".equals(errorQueryParam)) {
                                    result.set(new ApiClient.ApiResult(LinkStatus.CANCELED,
                                            null));
                                } else {
                                    result.set(new ApiClient.ApiResult(LinkStatus.FAILED,
                                            new ApiException(null,
                                                    errorQueryParam,
                                                    ApiException.ErrorKind.UNKNOWN)));
                                }
                            } else {
                                final String key = activity.getString(StringResourceIds.redirectQueryKey);
                                final String value = activity.getString(StringResourceIds.redirectQueryValue);
                                final String resultKey = resultUri.getQueryParameter(key);
                                if (value.equals(resultKey)) {
                                    result.set(new ApiClient.ApiResult(LinkStatus.COMPLETE, null));
                                } else if (schemeMatch) {
                                    result.set(new ApiClient.ApiResult(LinkStatus.CANCELED, null));
                                } else {
                                    result.set(new ApiClient.ApiResult(LinkStatus.FAILED,
                                            new ApiException(null,
                                                    "Mismatch redirect uri query param!",
                                                    ApiException.ErrorKind.UNKNOWN)));
                                }
                            }
                        }
                        // Self-removal makes only the first main-activity resume count. Calling
                        // unregister again later from openLinkAndAwait passes the same object.
                        ActivityWaiter.this.activity.unregisterActivityLifecycleCallbacks(this);

                        // The flag is set before the countdown, so once the latch opens, the await
                        // loop sees finished and exits.
                        finished.set(true);
                        latch.countDown();
                    }
                };
            }
            return callbacks;
        }

        // Parse the current intent to determine if there is a matching scheme.
        private boolean hasMatchingScheme() {
            // Reads the data URI of the intent on the activity returned by getAccount. A null URI
            // means no scheme match.
            final Uri prev = activity.getAccount().getIntent().getData();
            if (prev != null) {
                return activity.getString(StringResourceIds.linkScheme).equals(prev.getScheme());
            }
            return false;
        }

        void awaitFinished() {
            // The loop retries after an interrupt, so the wait only ends when the callback fires.
            // The interrupt status is not restored.
            while (!finished.get()) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Logger2.warn("Thread interrupted while waiting for activity job!");
                    // do continue!
                }
            }
        }

        void unregister() {
            // Removes the same cached callbacks that register added.
            activity.unregisterActivityLifecycleCallbacks(getLifecycleCallbacks());
        }

        public ApiClient.ApiResult getResult() {
            return result.get();
        }

        void register() {
            activity.registerActivityLifecycleCallbacks(getLifecycleCallbacks());
        }
    }

    private final ApiClient client;

    LinkApi(ApiClient client) {
        this.client = client;
    }

    /**
     * Send a post to a link management endpoint and parse the optional JSON response body.
     *
     * @param uri The full URI to post to.
     * @param arg JSON post argument.
     * @return The result of the request.
     */
    private ApiClient.ApiResult postLink(Uri uri, JSONObject arg) {
        // The response parser returns null for an empty body and otherwise a JSONObject. Malformed
        // JSON is rethrown as a RuntimeException.
        return client.postForResult(uri,
                arg,
                new HttpHelper.ResponseParser<JSONObject>() {
                    @Override
                    public JSONObject parse(final String raw) {
                        if (TextUtils.isEmpty(raw)) {
                            return null;
                        }
                        try {
                            return new JSONObject(raw);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                },
                null);
    }

    private String buildRedirectUri(final MfrApplication app) {
        return String.format(Locale.US, "%s://start?%s=%s",
                app.getString(StringResourceIds.redirectScheme),
                app.getString(StringResourceIds.redirectQueryKey),
                app.getString(StringResourceIds.redirectQueryValue));
    }

    /**
     * Open the provided URI through {@link EnodeCustomTabsActivity} and wait for the link
     * activation to complete, using the application's activity lifecycle callbacks.
     * <p>
     * This blocks the calling thread until the main activity is resumed and the result has been
     * read from the redirect URI query parameters.
     *
     * @param baseUri The remote URI to open.
     * @return result of the link activation.
     */
    private ApiClient.ApiResult openLinkAndAwait(final Uri baseUri, final MfrApplication app) {
        // Set inside the main-thread runnable and read once executeAndWait returns.
        final AtomicBoolean launched = new AtomicBoolean(false);
        final AtomicReference<Exception> launchError = new AtomicReference<>(null);

        final Intent intent = new Intent(app, EnodeCustomTabsActivity.class);
        // The activity is started from the application context, not from an Activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EnodeCustomTabsActivity.uriExtraKey, baseUri.toString());

        // The launch itself runs through the main thread executor. The calling thread waits for it
        // and then checks whether it succeeded.
        AppExecutors.mainThreadExecutor.executeAndWait(new Runnable() {
            @Override
            public void run() {
                try {
                    app.startActivity(intent);
                    launched.set(true);
                } catch (Exception e) {
                    Logger2.error("Could not launch EnodeCustomTabsActivity!", e);
                    launchError.set(e);
                }
            }
        });

        // A failed launch returns FAILED with the launch exception as the cause and never
        // registers the waiter.
        if (!launched.get()) {
            return new ApiClient.ApiResult(LinkStatus.FAILED,
                    new ApiException(null, launchError.get(), ApiException.ErrorKind.UNKNOWN));
        }

        // The waiter is attached only after the launch has gone through, and it reacts to the next
        // resume of the main activity.
        final ActivityWaiter waiter = new ActivityWaiter(app);
        waiter.register();
        try {
            // Interrupts are ignored while waiting for the result.
            waiter.awaitFinished();
        } finally {
            // The finally block removes the callbacks even if waiting ends abnormally, so a stale
            // waiter cannot react to later resumes.
            waiter.unregister();
        }

        final ApiClient.ApiResult result = waiter.getResult();
        // Falls back to FAILED if the waiter finished without storing a result.
        if (result == null) {
            return new ApiClient.ApiResult(LinkStatus.FAILED,
                    new ApiException(null,
                            "Failed to get link state result from activity job!",
                            ApiException.ErrorKind.UNKNOWN));
        }

        return result;
    }

    public ApiClient.ApiResult linkVendor(TargetType vendor) {

        final MfrApplication app = MfrApplication.getInstance();

        // Build application args.
        final JSONObject json;
        try {
            json = new JSONObject();
            // vendorType and scopes come from the vendor, language is the fixed value "browser",
            // and redirectUri tells the remote flow where to send the user back.
            json.put("vendorType", vendor.getValue());
            json.put("language", "browser");
            json.put("scopes", vendor.getScopes());
            json.put("redirectUri", buildRedirectUri(app));
        } catch (JSONException e) {
            return new ApiClient.ApiResult(LinkStatus.FAILED,
                    new ApiException(null, e, ApiException.ErrorKind.UNKNOWN));
        }

        // Post the initial link request to start the session workflow.
        final String userId = client.getUserId();
        final Uri.Builder builder = client.newUriBuilder();
        // Posts to base/users/{userId}/link.
        final Uri uri = builder.appendPath("users").appendPath(userId).appendPath("link").build();

        final ApiClient.ApiResult result = postLink(uri, json);

        // Open the returned link URL, if any.
        final Object resultObj = result.value;
        // A null value covers both an HTTP failure and an empty success body. In the empty-body
        // case result.error is null, so FAILED is returned without an error.
        if (resultObj != null) {
            final JSONObject obj = (JSONObject) resultObj;

            final String linkUrl;
            try {
                // getString throws when linkUrl is absent or null, which is reported as FAILED.
                linkUrl = obj.getString("linkUrl");
            } catch (JSONException e) {
                return new ApiClient.ApiResult(LinkStatus.FAILED,
                        new ApiException(null, e, ApiException.ErrorKind.UNKNOWN));
            }

            // Blocks until the main activity resumes with the redirect, then returns the
            // LinkStatus read from it.
            return openLinkAndAwait(Uri.parse(linkUrl), app);
        } else {
            return new ApiClient.ApiResult(LinkStatus.FAILED, result.error);
        }
    }

    /**
     * Posts to base/users/{userId} through postEmpty. The value is true on success and false with
     * an error on failure, and no link state is parsed from the response.
     */
    public ApiClient.ApiResult getLinkState() {

        final String userId = client.getUserId();
        final Uri uri = client.newUriBuilder().appendPath("users").appendPath(userId).build();
        return client.postEmpty(uri, null);
    }
}
