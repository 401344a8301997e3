/*
 * Declares an empty abstract class with no fields or methods.
 */
package se.evrivik.lib.power_usage.viewmodel;

public abstract class PlaceholderViewModelBaseJ {
}
