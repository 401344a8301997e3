/*
 * Contract for anything that reports a checked state.
 */
package se.evrivik.lib.mapfragment;

public interface Toggleable {

    boolean isChecked();
}
