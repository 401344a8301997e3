package scanner;

import com.google.android.gms.tasks.Task;

import vision.ImageFrame;

/**
 * One detector run by the camera's FrameProcessor on each frame it picks.
 */
public interface Detector {

    /** Starts detection on the frame; the task completes when the frame is done. */
    Task detect(ImageFrame frame);

    /** Releases the detector. */
    void stop();
}
