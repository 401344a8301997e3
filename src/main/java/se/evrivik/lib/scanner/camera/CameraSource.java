package se.evrivik.lib.scanner.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the back camera (android.hardware.Camera) for the scanner: shows its preview on a surface,
 * hands each preview frame (NV21) to the FrameProcessor and switches the torch.
 */
@SuppressWarnings("deprecation")
public class CameraSource implements CameraInfo {

    public interface CameraSourceListener {
        void onCameraStarted();
    }

    /* Preview size asked for; the supported size nearest to it is taken. */
    private static final int REQUESTED_WIDTH = 1280;
    private static final int REQUESTED_HEIGHT = 720;

    private final Context context;
    private final GraphicOverlay overlay;
    private final List<CameraSourceListener> listeners = new CopyOnWriteArrayList<>();
    private Camera camera;
    private Size previewSize;
    private int rotationDegrees;
    private FrameProcessor processor;

    public CameraSource(GraphicOverlay overlay) {
        this.overlay = overlay;
        this.context = overlay.getContext();
    }

    public void addListener(CameraSourceListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(CameraSourceListener listener) {
        this.listeners.remove(listener);
    }

    /** Sets the processor for coming frames; the previous one is stopped. */
    public synchronized void setProcessor(FrameProcessor processor) {
        if (this.processor != null)
            this.processor.stopAll();
        this.processor = processor;
    }

    /** Opens the camera and starts its preview on the surface. */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        if (this.camera != null)
            return;
        this.camera = createCamera();
        try {
            this.camera.setPreviewDisplay(holder);
            this.camera.startPreview();
        } catch (IOException | RuntimeException e) {
            stop();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        this.overlay.setCameraInfo(this);
        this.overlay.clear();
        for (CameraSourceListener listener : this.listeners)
            listener.onCameraStarted();
    }

    /** Stops the preview and closes the camera. */
    public synchronized void stop() {
        if (this.camera == null)
            return;
        this.camera.stopPreview();
        this.camera.setPreviewCallback(null);
        this.camera.release();
        this.camera = null;
    }

    /** Stops the camera and the processor for good. */
    public synchronized void release() {
        stop();
        if (this.processor != null) {
            this.processor.stopAll();
            this.processor = null;
        }
    }

    public synchronized boolean hasTorch() {
        if (this.camera == null)
            return false;
        List<String> modes = this.camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void setTorch(boolean on) {
        if (this.camera == null)
            return;
        Camera.Parameters parameters = this.camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        this.camera.setParameters(parameters);
    }

    @Override
    public synchronized Size getPreviewSize() {
        return this.previewSize;
    }

    private Camera createCamera() throws IOException {
        int cameraId = findBackCamera();
        Camera newCamera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        if (newCamera == null)
            throw new IOException("No back camera");
        Camera.Parameters parameters = newCamera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null)
            parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        newCamera.setParameters(parameters);
        Camera.Size used = newCamera.getParameters().getPreviewSize();
        this.previewSize = new Size(used.width, used.height);
        this.rotationDegrees = computeRotation(cameraId);
        newCamera.setDisplayOrientation(this.rotationDegrees);
        newCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                FrameProcessor current;
                synchronized (CameraSource.this) {
                    current = processor;
                }
                if (current != null && data != null)
                    current.submitFrame(ByteBuffer.wrap(data),
                            new FrameInfo(rotationDegrees, previewSize.getWidth(), previewSize.getHeight()));
            }
        });
        return newCamera;
    }

    private static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                return i;
        }
        return -1;
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null)
            return null;
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - REQUESTED_WIDTH) + Math.abs(size.height - REQUESTED_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /* Degrees the frames must be turned clockwise to be upright on the display. */
    private int computeRotation(int cameraId) {
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        int orientation = 90;
        if (cameraId >= 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            orientation = info.orientation;
        }
        return (orientation - degrees + 360) % 360;
    }
}
