/*
 * Combines the view, attachment-visitor and layout-bounds contracts, with no members of its own.
 */
package app.chart3;

import app.framework.AttachmentVisitor;
import app.framework.ViewProvider;
import app.layout.LayoutBounds;

public interface ChartModifierSurface extends ViewProvider, AttachmentVisitor, LayoutBounds {}
