/*
 * Stand-in for the ML Kit input image (com.google.mlkit.vision.common.InputImage), which no
 * registry serves. It holds one camera frame as an NV21 buffer with its size and the clockwise
 * rotation that turns it upright; the barcode detector stand-in in barcodedetection reads it.
 * Only the members the scanner code calls are here.
 */
package vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class ImageFrame {

    private final ByteBuffer buffer;
    private final int rotation;
    private final int width;
    private final int height;
    private final int format;

    private ImageFrame(ByteBuffer buffer, int rotation, int width, int height, int format) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    /**
     * @param rotation degrees (0, 90, 180, 270) the frame must be turned clockwise to be upright.
     * @param format   an {@link android.graphics.ImageFormat} constant; the camera gives NV21.
     */
    public static ImageFrame fromByteBuffer(ByteBuffer buffer, int rotation, int width, int height, int format) {
        return new ImageFrame(buffer, rotation, width, height, format);
    }

    /** Frames of this stand-in always come as buffers; there is no Bitmap behind them. */
    public Bitmap getBitmap() {
        return null;
    }

    public ByteBuffer getBuffer() {
        return this.buffer;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getRotation() {
        return this.rotation;
    }
}
