/*
 * Empty abstract base type that declares no members or behaviour.
 */
package se.evrivik.lib.ev_charger;

public abstract class AbstractChargerBase
{
}
