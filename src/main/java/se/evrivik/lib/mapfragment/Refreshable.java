/*
 * Callback contract with separate refresh and reset operations.
 */
package se.evrivik.lib.mapfragment;

public interface Refreshable {

    void onRefresh();

    void onReset();
}
