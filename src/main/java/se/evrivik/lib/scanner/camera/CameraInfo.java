package se.evrivik.lib.scanner.camera;

import com.google.android.gms.common.images.Size;

/**
 * What the GraphicOverlay needs to know of a running camera.
 */
public interface CameraInfo {

    /** Size of the preview frames as the camera delivers them (landscape), or null when stopped. */
    Size getPreviewSize();
}
