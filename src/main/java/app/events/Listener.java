/*
 * Single-method callback receiving an Event; Event itself declares no members.
 */
package app.events;

public interface Listener {
    interface Event {}
    void handle(Event eventData);
}
