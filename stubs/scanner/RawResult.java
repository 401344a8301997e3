/*
 * Stand-in for the ML Kit Barcode model (com.google.mlkit.vision.barcode.common.Barcode), which
 * no registry serves. barcodedetection.BarcodeDetector fills it from a zxing result. As in the
 * code that reads it, getOrientation gives the ML Kit format bit and getSize the ML Kit value type.
 */
package scanner;

import android.graphics.Point;
import android.graphics.Rect;

import barcode.BarcodeResult;

public class RawResult {

    private final String rawText;
    private final String text;
    private final int format;
    private final int valueType;
    private final Point[] points;

    public RawResult(String rawText, String text, int format, int valueType, Point[] points) {
        this.rawText = rawText;
        this.text = text;
        this.format = format;
        this.valueType = valueType;
        this.points = points;
    }

    /** A new Rect around the corner points, or null without points. */
    public Rect getBoundingBox() {
        if (this.points == null || this.points.length == 0)
            return null;
        Rect box = new Rect(this.points[0].x, this.points[0].y, this.points[0].x, this.points[0].y);
        for (Point point : this.points)
            box.union(point.x, point.y);
        return box;
    }

    /** A copy of the corner points, or null. */
    public Point[] getPoints() {
        if (this.points == null)
            return null;
        Point[] copy = new Point[this.points.length];
        for (int i = 0; i < copy.length; i++)
            copy[i] = new Point(this.points[i]);
        return copy;
    }

    /** The display value. */
    public String getText() {
        return this.text;
    }

    public String getRawText() {
        return this.rawText;
    }

    /** The ML Kit format bit of the code. */
    public int getOrientation() {
        return this.format;
    }

    /** The ML Kit value type of the content. */
    public int getSize() {
        return this.valueType;
    }

    /** Structured contact details are not parsed by this stand-in. */
    public BarcodeResult.ResultDetails getDetails() {
        return null;
    }
}
