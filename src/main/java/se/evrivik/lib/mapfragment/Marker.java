/*
 * Empty interface that declares no members.
 */
package se.evrivik.lib.mapfragment;

public interface Marker
{
}
