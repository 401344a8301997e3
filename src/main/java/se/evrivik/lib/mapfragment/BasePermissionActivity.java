package se.evrivik.lib.mapfragment;

public abstract
class BasePermissionActivity
        extends androidx.appcompat.app.c_2
        implements PermissionDelegate.PermissionHost
{
}
