/*
 * Empty FunctionMarker subtype; it is used only as a type tag.
 */
package app.functions;

import app.markers.FunctionMarker;

public interface FunctionTypeV extends FunctionMarker {}
