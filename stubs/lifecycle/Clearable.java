/*
 * Stand-in for the chart library's clear contract (the library is served by no registry).
 */
package lifecycle;

public interface Clearable
{
    void clear();
}
