/*
 * Combines the view, attachment-visitor and layout-bounds contracts, with no members of its own.
 */
package app.chart3;

import app.framework.AttachmentVisitor;
import view.ViewProvider;
import app.layout.LayoutBounds;

public interface ChartModifierSurface extends ViewProvider, AttachmentVisitor, LayoutBounds {
  boolean containsPoint(float x, float y);
}
