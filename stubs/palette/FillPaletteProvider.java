/*
 * Stand-in for the chart library's fill palette (the library is served by no registry):
 * one fill colour per data point.
 */
package palette;

import com.ixvevio.core.model.IntegerValues;

public interface FillPaletteProvider
{
    IntegerValues getFillColors();
}
