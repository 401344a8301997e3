/*
 * Empty kotlin.Function subtype; it is used only as a type tag.
 */
package app.functions;

import kotlin.Function;

public interface FunctionTypeK extends Function {}
