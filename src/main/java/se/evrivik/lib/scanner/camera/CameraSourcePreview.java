package se.evrivik.lib.scanner.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * Shows the camera preview. It starts the CameraSource once both a start is asked for and its
 * surface exists, and lays its children (the surface and the overlay) out in the preview's aspect
 * ratio, filling the view and cropping the rest.
 */
public class CameraSourcePreview extends FrameLayout {

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    private boolean startRequested;
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.surfaceView = new SurfaceView(context);
        this.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    logging.Logger2.error("Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceAvailable = false;
            }
        });
        addView(this.surfaceView, 0);
    }

    public void start(CameraSource cameraSource) throws IOException {
        this.cameraSource = cameraSource;
        this.startRequested = true;
        startIfReady();
    }

    public void stop() {
        if (this.cameraSource != null) {
            this.cameraSource.stop();
            this.cameraSource = null;
            this.startRequested = false;
        }
    }

    private void startIfReady() throws IOException {
        if (this.startRequested && this.surfaceAvailable && this.cameraSource != null) {
            this.cameraSource.start(this.surfaceView.getHolder());
            requestLayout();
            this.startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        Size size = this.cameraSource != null ? this.cameraSource.getPreviewSize() : null;
        int childWidth = width;
        int childHeight = height;
        if (size != null && width > 0 && height > 0) {
            // camera frames are landscape; turned upright in portrait
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            float aspect = portrait
                    ? (float) size.getHeight() / size.getWidth()
                    : (float) size.getWidth() / size.getHeight();
            if ((float) width / height > aspect) {
                childHeight = Math.round(width / aspect);
            } else {
                childWidth = Math.round(height * aspect);
            }
        }
        int offsetX = (width - childWidth) / 2;
        int offsetY = (height - childHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(offsetX, offsetY, offsetX + childWidth, offsetY + childHeight);
        }
    }
}
