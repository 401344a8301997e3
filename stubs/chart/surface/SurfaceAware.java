/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: components that reach the surface's context.
 */
package chart.surface;

import android.content.Context;

public interface SurfaceAware
{
    Context getContext();
}
