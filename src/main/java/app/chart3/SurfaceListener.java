/*
 * Contract to add or remove event listeners and receive start and stop calls.
 */
package app.chart3;

import app.input.InputHandler;

public interface SurfaceListener {
  void addListener(InputHandler listener);

  void onStart();

  void removeListener(InputHandler listener);

  void onStop();
}
