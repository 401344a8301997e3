/*
 * Reports whether the running app is an instant app and caches the answer per application context,
 * so repeated calls skip the lookup. Newer platforms ask the package manager; older ones check
 * whether the instant apps runtime class can be loaded. The method is synchronized on the class,
 * so both static fields always change together.
 */
package app.permission;

import android.content.Context;

import platform.VersionCheck;

public abstract class InstantAppCheck
    {
        private static Context cachedContext=null;
        private static java.lang.Boolean cachedInstantApp=null;
        //---------------------------------------------------------------
        // Public methods
        //---------------------------------------------------------------
        public static synchronized boolean isInstantApp2(Context context)
        {
            Context applicationContext=context.getApplicationContext();
            // The refresh check compares contexts by identity, so any different application
            // context object forces a new lookup.
            boolean needsRefresh=(cachedContext==null)||(cachedInstantApp==null)||(cachedContext!=applicationContext);
            if(needsRefresh) {
                // The stale answer is cleared before the new one is computed, so the cache never
                // pairs an old result with a new context.
                cachedInstantApp=null;
                if(VersionCheck.supportsInstantApps()) {
                    cachedInstantApp=applicationContext.getPackageManager().isInstantApp();
                }else {
                    // Older platforms: the instant apps runtime is only loadable inside an instant app
                    try {
                        context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                        cachedInstantApp=Boolean.TRUE;
                    }catch(ClassNotFoundException e) {
                        cachedInstantApp=Boolean.FALSE;
                    }
                }
                // The context is recorded only after cachedInstantApp holds a value, so the next
                // call finds a complete cache entry.
                cachedContext=applicationContext;
            }


            return cachedInstantApp.booleanValue();
        }
    }
