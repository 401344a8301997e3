/*
 * Wraps one Context to answer permission and package questions. It can check a permission for the
 * caller or for a named package, fetch package metadata from the PackageManager, tell whether the
 * Binder caller is an instant app, and tell whether a package belongs to a uid. Each call reads
 * the context's services at that moment, and the context is the only state kept.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import platform.VersionCheck;

public class PermissionChecker
    {
        /**
         * PermissionCheckerProvider supplies the application context here whenever one exists.
         */
        protected final Context context;
        //---------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------
        public PermissionChecker(Context context){
            this.context=context;
        }
        //---------------------------------------------------------------
        // Public methods
        //---------------------------------------------------------------
        public int checkCallingOrSelfPermission(String permission) {
            // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the calling
            // process during a binder call, and otherwise for this process.
            return this.context.checkCallingOrSelfPermission(permission);
        }
        public int checkPackagePermission(String permission,String packageName) {
            return this.context.getPackageManager().checkPermission(permission,packageName);
        }
        public ApplicationInfo getApplicationInfo2(String packageName,int flags) throws PackageManager.NameNotFoundException {
            return this.context.getPackageManager().getApplicationInfo(packageName,flags);
        }
        public java.lang.CharSequence getApplicationLabel2(String packageName) throws PackageManager.NameNotFoundException {
            // The ApplicationInfo is fetched with flags 0 and then turned into a display label; an
            // unknown package throws NameNotFoundException.
            return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName,0));
        }
        public PackageInfo getPackageInfo2(java.lang.String packageName,int flags) throws android.content.pm.PackageManager.NameNotFoundException {
            return this.context.getPackageManager().getPackageInfo(packageName,flags);
        }
        public boolean isCallerInstantApp() {
            // When the caller is this process, which also covers calls made outside any binder
            // transaction, the cached self check in InstantAppCheck gives the answer.
            if(Binder.getCallingUid()==android.os.Process.myUid()) {
                return InstantAppCheck.isInstantApp2(this.context);
            }
            // Callers from other processes are resolved from uid to package name; older platforms
            // and uids with no name are reported as not instant.
            if(VersionCheck.supportsInstantApps()) {
                java.lang.String callerName=this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
                if(callerName!=null) {
                    return this.context.getPackageManager().isInstantApp(callerName);
                }
            }
            return false;
        }
        public final boolean isPackageOfUid(int uid,java.lang.String packageName) {
            // When supported, AppOpsManager.checkPackage throws SecurityException if the uid does
            // not own the package, and that exception becomes false.
            if(VersionCheck.supportsCheckPackage()) {
                try {
                    AppOpsManager appOpsManager=(AppOpsManager)this.context.getSystemService(Context.APP_OPS_SERVICE);
                    if(appOpsManager!=null) {
                        appOpsManager.checkPackage(uid,packageName);
                        return true;
                    }
                    // This NullPointerException is outside the SecurityException catch, so it
                    // reaches the caller.
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }catch(SecurityException e) {
                    return false;
                }
            }
            // The fallback scans every package registered to the uid. For example, uid packages
            // {"a.b", "a.c"} and packageName "a.c" match at index 1 and return true, while a null
            // name or a uid with no packages returns false.
            boolean found=false;
            java.lang.String[] packages=this.context.getPackageManager().getPackagesForUid(uid);
            if(packageName==null) {
                return false;
            }else if(packages==null) {
                return false;
            }else {
                for(int i=0;i<packages.length;++i) {
                    if(packageName.equals(packages[i])) {
                        return true;
                    }
                }
                return found;
            }
        }
    }
