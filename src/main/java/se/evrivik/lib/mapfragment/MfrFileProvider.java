/*
 * Turns a file into a content URI through FileProvider, using as authority the package name
 * followed by a suffix from the string resources.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class MfrFileProvider extends androidx.core.content.FileProvider
{
    public static Uri getUri(final Context context, final File file)
    {
        final String path = context.getApplicationContext().getPackageName() + context.getString(ResourceIds.fileProviderSuffix);
        return androidx.core.content.FileProvider.getUriForFile(context, path, file);
    }
}
