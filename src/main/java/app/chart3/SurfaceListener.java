/*
 * Contract to add or remove event listeners and receive start and stop calls.
 */
package app.chart3;

import app.handlers.EventHandler;

public interface SurfaceListener {
  void addListener(EventHandler listener);

  void onStart();

  void removeListener(EventHandler listener);

  void onStop();
}
