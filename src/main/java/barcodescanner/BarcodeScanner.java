/*
 * Runs a barcode detector on camera frames and turns its results into scan state. create builds
 * the detector options from the requested DetectionType set, and detect hands each frame to the
 * detector, whose success callback feeds processDetections. That method picks one barcode inside
 * the crop rectangle and publishes a DETECTED state and a BarcodeResultView only after the same
 * barcode is picked twice in a row; otherwise it shows the detecting animation. lastDetection
 * carries that check across frames, and stop closes the detector.
 */
package barcodescanner;

import barcode.BarcodeResult;

import barcode2.DetectionType;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import scanner.Detector;
import scanner.ScanController;
import scanner.ScannerViewModel;

import barcodedetection.BarcodeDetector;
import barcodedetection.BarcodeDetectorFactory;
import barcodedetection.BarcodeDetectorOptions;

import overlay.AnimatedCropOverlay;
import overlay.BaseCropOverlay;

import vision.ImageFrame;

import logging.Logger2;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import se.evrivik.lib.scanner.camera.GraphicOverlay;

public class BarcodeScanner implements Detector
{

    /**
     * Returns null when the set holds neither barcode type, so callers must handle a missing
     * scanner.
     */
    public static BarcodeScanner create(final GraphicOverlay overlay,
                                        final ScanController listener,
                                        final ScannerViewModel state,
                                        final EnumSet types)
    {
        int flags = 0;
        if (types.contains(DetectionType.ONE_DIMENSIONAL_BARCODE))
        {
            // all one-dimensional formats
            flags |= 1775;
        }
        if (types.contains(DetectionType.TWO_DIMENSIONAL_BARCODE))
        {
            // all two-dimensional formats
            flags |= 0x1910;
        }
        // 1775 equals 0x6ef, the one-dimensional mask BarcodeResultView uses, so both types
        // together give 0x1fff; an empty or unrelated set leaves zero.
        if (flags == 0)
        {
            return null;
        }
        final BarcodeDetectorOptions.Builder builder = new BarcodeDetectorOptions.Builder();
        builder.setFormats(flags);

        final BarcodeDetectorOptions options = builder.build();

        return new BarcodeScanner(overlay, listener, state, options);
    }

    private final ScanController listener;

    private final GraphicOverlay overlay;

    private final ScannerViewModel state;

    private final BarcodeDetector detector;

    /**
     * First sighting waiting to be confirmed by the next pick, or null when no pair is pending.
     */
    private Pair<String, Integer> lastDetection;

    public BarcodeScanner(final GraphicOverlay overlay,
                          final ScanController listener,
                          final ScannerViewModel state,
                          final BarcodeDetectorOptions options)
    {

        this.overlay = overlay;
        this.listener = listener;
        this.state = state;

        this.detector = BarcodeDetectorFactory.create(options);
    }

    private void showDetecting(final boolean multiple,
                               final GraphicOverlay graphicOverlay)
    {
        this.listener.onDetecting();

        // Added after processDetections cleared the overlay, so each frame shows one animation.
        graphicOverlay.add(new AnimatedCropOverlay(graphicOverlay, this.listener));

        if (multiple)
        {
            this.state.state.setValue(ScannerViewModel.WorkflowState.DETECTING_MULTIPLE);
        }
        else
        {
            this.state.state.setValue(ScannerViewModel.WorkflowState.DETECTING);
        }
    }

    /**
     * A barcode counts as detected only when it is seen in two consecutive frames.
     */
    private boolean isSameBarcode(final BarcodeResult barcode)
    {
        // Picks alternate between storing and comparing. A then A returns true; A then B returns
        // false and forgets both, so B must then be seen twice more. Frames with no pick do not
        // call this, so a pending sighting survives them.
        if (this.lastDetection == null)
        {

            this.lastDetection = Pair.create(barcode.getRawText(), barcode.getOrientation());
            return false;
        }
        else
        {
            final Pair<String, Integer> old = this.lastDetection;

            this.lastDetection = null;

            // Matches on the raw text and the getOrientation value together.
            return Objects.equals(old.first, barcode.getRawText())
                   && Objects.equals(old.second, barcode.getOrientation());
        }
    }

    @Override
    public Task detect(final ImageFrame frame)
    {
        // The result is handled only in the listeners below; this method returns the task with
        // both attached.
        final Task<List<BarcodeResult>> task = this.detector.process(frame);

        return task.addOnSuccessListener(new OnSuccessListener<List<BarcodeResult>>()
        {

            @Override
            public void onSuccess(final List<BarcodeResult> barcodes)
            {
                processDetections(frame, barcodes, BarcodeScanner.this.overlay);
            }

        }).addOnFailureListener(new OnFailureListener()
        {

            @Override
            public void onFailure(final Exception error)
            {
                onDetectionFailed(error);
            }

        });
    }

    protected void onDetectionFailed(final Exception error)
    {
        Logger2.error("Barcode detection failed!", error);
    }

    protected void processDetections(final ImageFrame frame,
                                     final List<BarcodeResult> barcodes,
                                     final GraphicOverlay graphicOverlay)
    {
        // Frames that finish after scanning has stopped are dropped without touching the overlay.
        if (!this.state.isRunning())
        {
            return;
        }

        BarcodeResult barcode = null;
        final List<BarcodeResult> fallbacks = new ArrayList<>();

        final RectF framing = BaseCropOverlay.computeCropRect(graphicOverlay);
        final float cx = graphicOverlay.getWidth() * 0.5F;
        final float cy = graphicOverlay.getHeight() * 0.5F;

        for (final BarcodeResult finding : barcodes)
        {
            final Rect boundingRect = finding.getBoundingBox();
            if (boundingRect == null)
            {
                continue;
            }

            // Converts detector coordinates to overlay coordinates so they can be compared with
            // the crop rectangle and the overlay center.
            final RectF box = graphicOverlay.translateRect(boundingRect);
            // Only barcodes lying wholly inside the crop rectangle are candidates.
            if (!framing.contains(box))
            {

                continue;
            }

            // a barcode covering the center wins over all others
            if (box.contains(cx, cy))
            {

                barcode = finding;
                break;
            }

            fallbacks.add(finding);
        }

        // Cleared before deciding, so every frame redraws the overlay from scratch.
        graphicOverlay.clear();

        // A central barcode wins; otherwise exactly one candidate is needed, e.g. two off-center
        // candidates are ambiguous and keep the detecting state.
        if (barcode != null || fallbacks.size() == 1)
        {
            if (barcode == null)
            {
                barcode = fallbacks.get(0);
            }

            if (isSameBarcode(barcode))
            {
                this.listener.onDetected();
                this.state.state.setValue(ScannerViewModel.WorkflowState.DETECTED);
                this.state.result.setValue(new barcodescanner.BarcodeResultView(barcode, frame));
            }
            else
            {
                // The multiple flag counts all detections, including those outside the crop
                // rectangle, e.g. three found with one outside still gives DETECTING_MULTIPLE.
                showDetecting(barcodes.size() > 1, graphicOverlay);
            }
        }
        else
        {
            showDetecting(barcodes.size() > 1, graphicOverlay);
        }

        // postInvalidate schedules a redraw from any thread so the cleared overlay and any new
        // animation show up.
        graphicOverlay.postInvalidate();

    }

    @Override
    public void stop()
    {
        this.detector.close();
    }

}
