/*
 * Function marker whose produce takes no arguments and returns an untyped Object.
 */
package app.functions;

import kotlin.Function;

public interface ValueGetter extends Function {
  Object produce();
}
