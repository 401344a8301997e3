/*
 * Abstract AppCompat activity that declares the PermissionDelegate host interface without adding
 * any members.
 */
package se.evrivik.lib.mapfragment;

public abstract
class BasePermissionActivity
        extends androidx.appcompat.app.AppCompatActivity
        implements PermissionDelegate.PermissionHost
{
}
