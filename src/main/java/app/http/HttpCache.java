/*
 * Installs the platform HttpResponseCache in a chosen directory and remembers that directory and
 * the size limit for later queries. The directory is the external app cache when the API level or
 * the storage permission allows it, otherwise the internal cache, with a named subdirectory inside
 * it when that can be created. HttpURLConnection requests made after install can then be answered
 * from this cache, steered by Cache-Control headers such as those RequestInterceptor adds.
 */
package app.http;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.http.HttpResponseCache;
import android.os.Build;

import logging.Logger2;

import java.io.File;
import java.io.IOException;

public abstract class HttpCache {
    /**
     * Both stay null and zero until install runs.
     */
    private static File cacheDir;
    private static long maxSize;

    private static boolean hasPermission(Context context, String perm) {
        return context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean canUseExternalCache(Context context) {
        // From API 33 on, the external cache is used without checking the storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return true;
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File createCacheDir(Context context, String cachePath) {
        File externalCacheDir = null;

        if (canUseExternalCache(context)) {
            externalCacheDir = context.getExternalCacheDir();
        }

        if (externalCacheDir == null) {
            // The internal cache is used when the permission is missing or no external cache
            // directory is available.
            externalCacheDir = context.getCacheDir();
        }

        if (externalCacheDir != null && cachePath != null) {
            File cacheDir = new File(externalCacheDir, cachePath);

            // mkdirs returns false for a directory that already exists, so isDirectory accepts it;
            // if both fail, the parent cache directory is used directly.
            if (cacheDir.mkdirs() || cacheDir.isDirectory()) {
                externalCacheDir = cacheDir;
            } else {
                Logger2.info("Failed creating cache sub dir: " + cacheDir);
            }
        }

        return externalCacheDir;
    }

    public static File getCacheDir() {
        return cacheDir;
    }

    public static long getMaxSize() {
        return maxSize;
    }

    /**
     * @param maxSizeBytes max cache size in bytes, 10 MiB will be used if zero or negative.
     */
    public static void install(Context context, String cachePath, long maxSizeBytes) throws IOException {
        if (cachePath == null) {
            cachePath = "http";
        }

        // A value of 0 or -5 both give 10485760 bytes.
        HttpCache.maxSize = maxSizeBytes > 0 ? maxSizeBytes : 10 * 1024 * 1024;
        HttpCache.cacheDir = createCacheDir(context, cachePath);

        // An IOException from here propagates out of install after the static fields have already
        // been set.
        HttpResponseCache.install(cacheDir, maxSize);
    }

    /**
     * Empties the installed cache: deletes its files and installs a new, empty one in the same
     * directory with the same size. Does nothing when no cache is installed.
     */
    public static void clear() {
        HttpResponseCache installed = HttpResponseCache.getInstalled();

        if (installed != null) {
            try {
                installed.delete();
                HttpResponseCache.install(cacheDir, maxSize);
            } catch (IOException e) {
                Logger2.warn("Could not clear the http cache", e);
            }
        }
    }

    public static void flushCache() {
        // Null when no cache is installed, so flushing before install does nothing.
        HttpResponseCache installed = HttpResponseCache.getInstalled();

        if (installed != null) {
            installed.flush();
        }
    }
}
