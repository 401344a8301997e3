/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: what a render pass hands to modifiers.
 */
package chart.rendering;

public class RenderContext
{
}
