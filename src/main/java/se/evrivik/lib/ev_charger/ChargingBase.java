/*
 * Declares an empty abstract class with no fields or methods.
 */
package se.evrivik.lib.ev_charger;

public abstract class ChargingBase
{
}
