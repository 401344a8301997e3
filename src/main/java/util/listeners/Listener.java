/*
 * Callback that receives a level as a percentage and numbered events with their data.
 */
package util.listeners;

import events.Event;

public interface Listener {
    void onLevel (int percentage);

    void onEvent (int event, Event data);
}
