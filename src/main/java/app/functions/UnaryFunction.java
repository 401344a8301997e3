/*
 * invoke takes one Object and returns one; with no generics, callers cast.
 */
package app.functions;

import app.markers.FunctionMarker;

/** Represents a unary function. */
public interface UnaryFunction extends FunctionMarker {
  Object invoke(Object a1);
}
