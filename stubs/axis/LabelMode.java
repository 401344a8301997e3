/*
 * Stand-in for the chart library's numeric label modes (the library is served by no registry).
 * None: plain numbers; E: scientific notation; Normalized: scientific with a normalized mantissa.
 */
package axis;

public enum LabelMode
{
    None,
    E,
    Normalized
}
