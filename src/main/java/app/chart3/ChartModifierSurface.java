/*
 * Combines the view, attachment-visitor and layout-bounds contracts, with no members of its own.
 */
package app.chart3;

import app.framework.AttachmentVisitor;
import view.ViewProvider;
import android.graphics.PointF;

import app.layout.LayoutBounds;

public interface ChartModifierSurface extends ViewProvider, AttachmentVisitor, LayoutBounds {
  boolean containsPoint(float x, float y);

  /** Turns {@code point} from this surface's coordinates into those of {@code target}. */
  void translatePoint(PointF point, LayoutBounds target);
}
