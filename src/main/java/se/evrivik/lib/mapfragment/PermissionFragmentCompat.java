/*
 * HeaderFragment subclass that adds no members of its own.
 */
package se.evrivik.lib.mapfragment;

public class PermissionFragmentCompat
        extends HeaderFragment
{
}
