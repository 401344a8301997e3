/*
 * Empty FunctionMarker subtype that declares no methods for implementers.
 */
package app.functions;

import app.markers.FunctionMarker;

public interface FunctionTypeF extends FunctionMarker {}
