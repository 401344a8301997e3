/*
 * Function marker whose produce takes no arguments and returns an untyped Object.
 */
package app.functions;

import app.markers.FunctionMarker;

public interface ValueGetter extends FunctionMarker {
  Object produce();
}
