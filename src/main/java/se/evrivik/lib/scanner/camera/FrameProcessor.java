/*
 * Runs every detector on the newest camera frame, one frame at a time. submitFrame stores a frame
 * as pending and starts work only when nothing is in progress. processLatest moves the pending
 * frame to processing and, once all detector tasks finish, calls itself to pick up whatever
 * arrived meanwhile. Both methods lock the same instance, so the pending and processing fields
 * change together.
 */
package se.evrivik.lib.scanner.camera;

import android.graphics.ImageFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import scanner.Detector;
import vision.ImageFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs all processors on the latest camera frame; frames arriving while a frame is
 * being processed replace each other so only the newest is handled next.
 */
public class FrameProcessor {

    /* Data from the camera. */
    @Nullable
    private ByteBuffer pendingImage;
    @Nullable
    private FrameInfo pendingInfo;
    @Nullable
    private ByteBuffer processingImage;
    @Nullable
    private FrameInfo processingInfo;

    @NonNull
    private final List processors;

    public FrameProcessor(final List processors) {
        this.processors = processors;
    }

    /**
     * If nothing is pending, the processing fields end up null, which marks the processor idle so
     * the next submitFrame restarts the loop.
     */
    private synchronized void processLatest() {
        processingImage = pendingImage;
        processingInfo = pendingInfo;
        pendingImage = null;
        pendingInfo = null;

        if (processingImage == null || processingInfo == null) {
            return;
        }

        final ImageFrame frame = ImageFrame.fromByteBuffer(
                processingImage,
                processingInfo.getRotation(),
                processingInfo.getWidth(),
                processingInfo.getHeight(),
                ImageFormat.NV21
        );

        final List futures = new ArrayList<>();
        for (final Detector processor: (List<Detector>) processors) {
            futures.add(processor.detect(frame));
        }
        // whenAllComplete succeeds even when some detector tasks fail, so the loop continues after
        // a failed detection.
        Tasks.whenAllComplete(futures).addOnSuccessListener(new OnSuccessListener<List>() {
            @Override
            public void onSuccess(final List list) {
                processLatest();
            }
        });
    }

    public synchronized void submitFrame(final ByteBuffer data, final FrameInfo info) {
        pendingImage = data;
        pendingInfo = info;
        // While a frame is in progress, the new frame only overwrites pending; frames A, B and C
        // arriving during one pass leave only C to process next.
        if (processingImage == null && processingInfo == null) {
            processLatest();
        }
    }

    public void stopAll() {
        for (final Detector processor: (List<Detector>) processors) {
            processor.stop();
        }
    }
}
