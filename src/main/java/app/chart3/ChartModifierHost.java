/*
 * Combines the view, services, attachment-visitor and layout-bounds contracts for hosting chart
 * modifiers, with no members of its own.
 */
package app.chart3;

import app.framework.AttachmentVisitor;
import app.framework.ServicesProvider;
import view.ViewProvider;
import app.layout.LayoutBounds;

public interface ChartModifierHost
    extends ViewProvider, ServicesProvider, AttachmentVisitor, LayoutBounds {}
