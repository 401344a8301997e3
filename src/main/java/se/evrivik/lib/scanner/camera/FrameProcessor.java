package se.evrivik.lib.scanner.camera;

import android.graphics.ImageFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import E1.h_2;
import E1.o_2;
import vision.VisionProcessor;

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

    private void processLatest() {
        processingImage = pendingImage;
        processingInfo = pendingInfo;
        pendingImage = null;
        pendingInfo = null;

        if (processingImage == null || processingInfo == null) {
            return;
        }

        final P2.a_2 frame = P2.a_2.a(
                processingImage,
                processingInfo.getRotation(),
                processingInfo.getWidth(),
                processingInfo.getHeight(),
                ImageFormat.NV21
        );

        final List futures = new ArrayList<>();
        for (final VisionProcessor processor: (List<VisionProcessor>) processors) {
            futures.add(processor.process(frame));
        }
        o_2.h(futures).f(new h_2<List>() {
            @Override
            public void d(final List list) {
                processLatest();
            }
        });
    }

    public synchronized void submitFrame(final ByteBuffer data, final FrameInfo info) {
        pendingImage = data;
        pendingInfo = info;
        if (processingImage == null && processingInfo == null) {
            processLatest();
        }
    }

    public void stopAll() {
        for (final VisionProcessor processor: (List<VisionProcessor>) processors) {
            processor.stop();
        }
    }
}
