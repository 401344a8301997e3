/*
 * Base for scanners that wrap one ImageFrame fixed at construction and leave view creation,
 * framing geometry, result points, intent handling, enabled state and scan format to subclasses.
 */
package barcode2;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import vision.ImageFrame;

public abstract class BaseScanner {
  /**
   * Final, so it stays the same frame for the scanner's whole lifetime.
   */
  protected final ImageFrame delegate;

  protected BaseScanner(ImageFrame delegate) {
    this.delegate = delegate;
  }

  public ImageFrame getDelegate() {
    return delegate;
  }

  public abstract void createView(ViewGroup parentView, LayoutInflater inflater);

  public abstract Rect getFramingRect();

  public abstract Point[] getResultPoints();

  public abstract void applyIntent(Intent intent);

  public abstract boolean isEnabled();

  public abstract int getScanFormat();
}
