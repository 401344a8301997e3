/*
 * Immutable SafeParcelable holding a recognized text string, its bounding Rect, its lines, a
 * confidence and an angle. writeToParcel writes these as fields 1 to 5, and CREATOR reads them
 * back.
 */
package app.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class TextBlock extends AbstractSafeParcelable {

  public TextBlock(String text, Rect boundingBox, List lines, float confidence, float angle) {
    this.text = text;
    this.boundingBox = boundingBox;
    this.lines = lines;
    this.confidence = confidence;
    this.angle = angle;
  }

  private final float angle;
  private final float confidence;
  private final Rect boundingBox;
  private final String text;
  private final List lines;

  public final float getAngle() {
    return this.angle;
  }

  public final float getConfidence() {
    return this.confidence;
  }

  public final Rect getBoundingBox() {
    return this.boundingBox;
  }

  public final String getText() {
    return this.text;
  }

  public final List getLines() {
    return this.lines;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    // beginObjectHeader returns the position of a length placeholder, and finishObjectHeader fills
    // it in after all fields are written.
    int position = SafeParcelWriter.beginObjectHeader(out);
    // Passing false means a null text, rect or list writes no field at all, so the reader keeps
    // its default for that id.
    SafeParcelWriter.writeString(out, 1, this.text, false);
    SafeParcelWriter.writeParcelable(out, 2, this.boundingBox, flags, false);
    // The list elements are written as typed Parcelables, so every element must be Parcelable.
    SafeParcelWriter.writeTypedList(out, 3, lines, false);
    SafeParcelWriter.writeFloat(out, 4, this.confidence);
    SafeParcelWriter.writeFloat(out, 5, this.angle);
    SafeParcelWriter.finishObjectHeader(out, position);
  }

  /**
   * The creator must read the same field ids, 1 to 5, with the same types.
   */
  public static final Parcelable.Creator<TextBlock> CREATOR = new TextBlockCreator();
}
