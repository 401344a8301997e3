/*
 * Contract for objects that attach themselves to, or detach themselves from, an AttachmentVisitor.
 */
package app.chart3;

import app.framework.AttachmentVisitor;

public interface SurfaceAttachable {
  void applyTo(AttachmentVisitor visitor);

  void removeFrom(AttachmentVisitor visitor);
}
