/*
 * TextView that attaches to and detaches from an AttachmentVisitor by passing itself to the
 * visitor's attach and detach; subclasses supply the rest.
 */
package app.chart3;

import app.framework.AttachmentVisitor;

import android.content.Context;
import android.widget.TextView;

public abstract class ChartTextView extends TextView implements SurfaceAttachable {
  public ChartTextView(Context context) {
    super(context);
  }

  @Override
  public void applyTo(AttachmentVisitor visitor) {
    visitor.attach(this);
  }

  @Override
  public void removeFrom(AttachmentVisitor visitor) {
    visitor.detach(this);
  }
}
