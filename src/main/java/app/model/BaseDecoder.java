/*
 * Empty abstract base type with no state or behavior.
 */
package app.model;

public abstract class BaseDecoder {}
