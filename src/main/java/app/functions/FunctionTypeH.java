/*
 * Empty kotlin.Function subtype that declares no methods for implementers.
 */
package app.functions;

import kotlin.Function;

public interface FunctionTypeH extends Function {}
