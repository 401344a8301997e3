/*
 * invoke takes one Object and returns one; with no generics, callers cast.
 */
package app.functions;

import kotlin.Function;

/** Represents a unary function. */
public interface UnaryFunction extends Function {
  Object invoke(Object a1);
}
