/*
 * Contract to add and remove event handlers and to reset the registry.
 */
package app.chart3;

import app.input.InputHandler;

public interface HandlerRegistry {
  void addHandler(InputHandler handlerRegistration);

  void removeHandler(InputHandler handlerRegistration);

  void reset();
}
