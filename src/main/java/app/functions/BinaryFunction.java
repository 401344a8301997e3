/*
 * invoke takes two Objects and returns one; with no generics, callers cast.
 */
package app.functions;

import kotlin.Function;

/** Represents a binary function. */
public interface BinaryFunction extends Function {
  Object invoke(Object a1, Object a2);
}
