/*
 * Its method is named apply, not invoke, and it takes four untyped Objects.
 */
package app.functions;

import kotlin.Function;

/** Represents a four-input function. */
public interface QuaternaryFunction extends Function {
  Object apply(Object a1, Object a2, Object a3, Object a4);
}
