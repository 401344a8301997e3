/*
 * Contract to add and remove event handlers and to reset the registry.
 */
package app.chart3;

import app.handlers.EventHandler;

public interface HandlerRegistry {
  void addHandler(EventHandler handlerRegistration);

  void removeHandler(EventHandler handlerRegistration);

  void reset();
}
