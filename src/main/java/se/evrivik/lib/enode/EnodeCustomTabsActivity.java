/*
 * Reads a URI string from its launching intent and tries to hand the URI to an installed app that
 * is not a browser. If that fails, it shows the URI in a Custom Tabs page tinted with the app's
 * color. On Android R and later, the system flag FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes the
 * choice. On older versions, the handlers for the URI are compared with the handlers for a plain
 * http URI. It then calls finish at once, so the activity itself leaves nothing on screen.
 */
package se.evrivik.lib.enode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import app.enode.AppResourceIds;

import logging.Logger2;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * An activity that opens a URI in a non-browser app if possible, otherwise in a Custom Tabs
 * browser, then finishes.
 */
public class EnodeCustomTabsActivity extends Activity {

    /**
     * Evaluates to the class name plus ".Uri", i.e.
     * "se.evrivik.lib.enode.EnodeCustomTabsActivity.Uri". LinkApi puts the URI string under this
     * key.
     */
    static final String uriExtraKey = String.format(Locale.US,
            "%s.Uri", EnodeCustomTabsActivity.class.getName());

    /**
     * A set collapses duplicates when one app has several matching activities, so each package
     * counts once in the comparison below.
     */
    private static Set<String> packageNames(final List<ResolveInfo> infos) {
        final HashSet<String> result = new HashSet<>();
        for (ResolveInfo info : infos) {
            result.add(info.activityInfo.packageName);
        }
        return result;
    }

    /**
     * When only browsers can open the URI, the system throws ActivityNotFoundException. That is
     * logged at info level and reported as false, so openUri falls back to Custom Tabs.
     */
    private static boolean launchNonBrowser(final Context context, final Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger2.info(String.format(Locale.US,
                    "No activity found to launch uri '%s' with " +
                            "Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER", uri), e);
            return false;
        }
    }

    private static boolean launchChooser(final Context context, final Uri uri) {
        final PackageManager manager = context.getPackageManager();

        // An http URI with an empty host matches every app registered as a web browser, which
        // gives the set of packages to exclude.
        final Set<String> browsers = packageNames(manager.queryIntentActivities(
                new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts("http", "", null)),
                0));

        final Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                .addCategory(Intent.CATEGORY_BROWSABLE);
        final Set<String> targets = packageNames(manager.queryIntentActivities(intent, 0));
        // For example, with targets {browserA, walletApp} and browsers {browserA}, walletApp
        // remains and the intent is launched. If only browserA were left, the result would be
        // false.
        targets.removeAll(browsers);

        if (targets.isEmpty()) {
            return false;
        }

        // The intent is launched as is, so the system still picks among all handlers; the
        // comparison above only decides whether to try.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private void openUri(Uri uri) {

        boolean success;
        // FLAG_ACTIVITY_REQUIRE_NON_BROWSER exists only from Android R, so older versions use the
        // package comparison instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            success = launchNonBrowser(this, uri);
        } else {
            success = launchChooser(this, uri);
        }

        if (!success) {
            // Fall back to a Custom Tabs browser.
            int toolbarColor = ContextCompat.getColor(this, AppResourceIds.customTabColor);
            CustomTabsIntent.Builder builder =
                    new CustomTabsIntent.Builder()
                            .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                                    .setToolbarColor(toolbarColor)
                                    .build());
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, uri);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URI arrives as a string extra, written by LinkApi.openLinkAndAwait under
        // uriExtraKey.
        final String uriString = getIntent().getStringExtra(uriExtraKey);
        final Uri uri = Uri.parse(uriString);

        openUri(uri);

        // Finishing right after the launch keeps this activity from staying in the back stack.
        finish();
    }
}
