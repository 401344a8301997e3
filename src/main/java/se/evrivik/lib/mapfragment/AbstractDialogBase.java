/*
 * Declares an abstract class with no members; subclasses inherit only what Object provides.
 */
package se.evrivik.lib.mapfragment;

public abstract class AbstractDialogBase
{
}
