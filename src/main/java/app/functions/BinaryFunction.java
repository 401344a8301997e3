/*
 * invoke takes two Objects and returns one; with no generics, callers cast.
 */
package app.functions;

import app.markers.FunctionMarker;

/** Represents a binary function. */
public interface BinaryFunction extends FunctionMarker {
  Object invoke(Object a1, Object a2);
}
