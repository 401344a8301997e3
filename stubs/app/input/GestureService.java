/*
 * Stand-in for the chart library's gesture service (the library is served by no registry).
 * The surface registers one; no caller in this tree asks it for anything.
 */
package app.input;

public interface GestureService
{
}
