/*
 * Static helpers that fan one event out to every listener in a list. Each casts the element to the
 * listener type for that event: EventListener for event, UpdateListener for update, close and
 * refresh, LifecycleListener for start, stop, resume and pause. Each loop reads the size once and
 * indexes by position, so listeners run in list order. An element of the wrong type throws
 * ClassCastException and the rest are skipped.
 */
package app.common;

import java.util.List;

public abstract class ListDispatcher {
        public static void dispatchEvent(List listeners, ValueHolder value) {
            // Because the size is read up front, listeners appended during dispatch are not
            // called, and removing one mid-loop can throw IndexOutOfBoundsException.
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                ((events.EventListener)listeners.get(i)).onEvent(value);
            }
        }

        /**
         * Every listener receives the same payload reference, so changes one listener makes are
         * seen by those after it.
         */
        public static void dispatchUpdate(List listeners, payloads.Payload payload) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                ((events.UpdateListener)listeners.get(i)).onUpdate(payload);
            }
        }

        public static void dispatchClose(List listeners) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                ((events.UpdateListener)listeners.get(i)).onClose();
            }
        }

        public static void dispatchRefresh(List listeners, payloads.Payload scope) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                ((events.UpdateListener)listeners.get(i)).onRefresh(scope);
            }
        }

        /**
         * The lifecycle dispatchers follow the same pattern: start and resume carry a payload,
         * stop and pause do not.
         */
        public static void dispatchStart(List listeners, payloads.Payload payload) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                ((events.LifecycleListener)listeners.get(i)).onStart(payload);
            }
        }

        public static void dispatchStop(List listeners) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                ((events.LifecycleListener)listeners.get(i)).onStop();
            }
        }

        public static void dispatchResume(List listeners, payloads.Payload payload) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                ((events.LifecycleListener)listeners.get(i)).onResume(payload);
            }
        }

        public static void dispatchPause(List listeners) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                ((events.LifecycleListener)listeners.get(i)).onPause();
            }
        }
    }
