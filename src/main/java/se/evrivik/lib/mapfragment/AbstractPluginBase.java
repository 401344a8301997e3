/*
 * Declares a memberless abstract class; only subclasses of it can be instantiated.
 */
package se.evrivik.lib.mapfragment;

public abstract class AbstractPluginBase
{
}
