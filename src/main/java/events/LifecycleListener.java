package events;

import payloads.Payload;

/**
 * Receives the lifecycle changes of a source.
 */
public interface LifecycleListener {
    void onStart(Payload payload);

    void onStop();

    void onResume(Payload payload);

    void onPause();
}
