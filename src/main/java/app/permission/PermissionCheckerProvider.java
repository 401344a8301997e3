/*
 * Hands out one PermissionChecker per process, created lazily through a static singleton on the
 * first request. The context of that first request decides what the checker holds, and contexts
 * passed later are ignored.
 */
package app.permission;

import android.content.Context;

public class PermissionCheckerProvider
    {
        private static PermissionCheckerProvider sInstance=new PermissionCheckerProvider();
        private PermissionChecker permissionChecker=null;
            //---------------------------------------------------------------
            // Public methods
            //---------------------------------------------------------------
            public static PermissionChecker getPermissionChecker(Context context) {
                return sInstance.getOrCreateChecker(context);
            }
            /**
             * Synchronized, so concurrent first calls still build only one checker. The
             * application context replaces the caller's context whenever it is non-null.
             */
            public final synchronized PermissionChecker getOrCreateChecker(Context context) {
                if(this.permissionChecker==null) {
                    if(context.getApplicationContext()!=null) {
                        context=context.getApplicationContext();
                    }
                    this.permissionChecker=new PermissionChecker(context);
                }
                return this.permissionChecker;
            }

    }
