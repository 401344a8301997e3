package se.evrivik.lib.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import vision.ImageFrame;
import logging.Logger2;

abstract class BitmapUtils {
    
    /**
     * Crop Bitmap to given Rectangle and scale the crop with multipliers.
     *
     * @param bitmap        Bitmap to crop.
     * @param boundingRect  Rectangle defining the crop area in the Bitmap.
     * @param widthScale    The relative factor to scale the bounding rect width.
     * @param heightScale   The relative factor to scale the bounding rect height.
     * @return The cropped bitmap or the original if boundingRect is null.
     */
    public static Bitmap cropBitmap(
            Bitmap bitmap,
            Rect boundingRect,
            float widthScale,
            float heightScale
    ) {
        if (boundingRect == null)
            return bitmap;
        int width = boundingRect.width();
        int height = boundingRect.height();
        int centerX = boundingRect.centerX();
        int centerY = boundingRect.centerY();
        int cropLeft = (int) ((width / 2) * widthScale);
        int left = centerX - cropLeft;
        int right = centerX + cropLeft;
        int cropTop = (int) ((height / 2) * heightScale);
        int top = centerY - cropTop;
        int bottom = centerY + cropTop;
        // grow the crop by the smallest margin to the bounding rect
        int leftOffset = left - boundingRect.left;
        int rightOffset = boundingRect.right - right;
        int topOffset = top - boundingRect.top;
        int bottomOffset = boundingRect.bottom - bottom;
        int minOffset = leftOffset;
        minOffset = Math.min(minOffset, rightOffset);
        minOffset = Math.min(minOffset, topOffset);
        minOffset = Math.min(minOffset, bottomOffset);
        if (minOffset > 0) {
            left -= minOffset;
            top -= minOffset;
            right += minOffset;
            bottom += minOffset;
        }
        // limit crop to actual image dimensions
        if (left < 0)
            left = 0;
        if (top < 0)
            top = 0;
        width = (right > bitmap.getWidth() ? bitmap.getWidth() :  right)  - left;
        height = (bottom > bitmap.getHeight() ? bitmap.getHeight() :  bottom) - top;
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }
    
    
    /**
     * Converts an ImageFrame to Bitmap, using its Bitmap if it has one and otherwise decoding its
     * NV21 buffer.
     *
     * @param image Image to create a Bitmap from.
     * @return The Bitmap or null in case of errors.
     */
    public static Bitmap toBitmap(ImageFrame image) {
        if (image == null)
            return null;
        android.graphics.Bitmap bitmap = image.getBitmap();
        if (bitmap != null)
            return bitmap;
        ByteBuffer buffer = image.getBuffer();
        if (buffer == null)
            return null;
        // Get image for bitmap conversion
        buffer.rewind();
        int limit = buffer.limit();
        byte[] bytes = new byte[limit];
        buffer.get(bytes, 0, limit);
        // Create Bitmap from image buffer
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int width = image.getWidth();
        int height = image.getHeight();
        int rotation = image.getRotation();
        try {
            YuvImage yuvImage = new YuvImage(bytes, ImageFormat.NV21, width, height, null);
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size(), options);
            bitmap = rotateBitmap(bitmap, rotation);
            return bitmap;
        } catch (Exception e) {
            Logger2.error("Error creating Bitmap from InputImage", e);
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Logger2.error("Error closing stream", e);
            }
        }
    }
    
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        // Rotate the image based on the rotation degrees
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(1.0f, 1.0f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true
        );
        if (rotatedBitmap != bitmap)
            bitmap.recycle();
        return rotatedBitmap;
    }
}
