/*
 * Immutable record of one camera frame's rotation, width and height; FrameProcessor reads these to
 * build an NV21 ImageFrame from the matching buffer.
 */
package se.evrivik.lib.scanner.camera;

class FrameInfo {

    private final int rotation;
    private final int width;
    private final int height;

    public FrameInfo(final int rotation, final int width, final int height) {
        this.rotation = rotation;
        this.width = width;
        this.height = height;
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
