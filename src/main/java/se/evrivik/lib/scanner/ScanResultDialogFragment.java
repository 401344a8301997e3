package se.evrivik.lib.scanner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import logging.Logger2;
import resources.Colors;
import resources.Ids;
import resources.Layouts;
import resources.Strings;
import barcode2.BaseScanner;
import vision.ImageFrame;

/**
 * This class reports to the user a result of scanning a single code.
 */
public class ScanResultDialogFragment extends DialogFragment {
    /*
     * Crop the result bitmap. The bitmap is created by getting the bitmap frame data from the
     * camera. The result points draw a polygon on the bitmap in the defined color. The bitmap is
     * then cut to the defined height and width.
     */
    @Nullable
    private static Bitmap cropResultBitmap(
            @NonNull
            final ImageFrame image,
            @NonNull
            final BaseScanner scanner,
            final int color,
            final int width,
            final int height
    ) {
        // Get the data and create a bitmap.
        final Bitmap bitmap = BitmapUtils.toBitmap(image);
        if (bitmap == null) {
            return null;
        }

        // Draw the polygon showing the area.
        drawPolygon(bitmap, scanner.getResultPoints(), color);

        // The values to crop the bitmap.
        final Rect rect = new Rect();
        float scaleX, scaleY;

        // Default to the center of the bitmap, using the defined width and height.
        final Rect framingRect = scanner.getFramingRect();
        if (framingRect == null) {
            final int centerX = bitmap.getWidth() / 2;
            final int centerY = bitmap.getHeight() / 2;
            scaleX = scaleY = 1.0f;
            rect.left = centerX - (width / 2);
            rect.right = centerX + (width / 2);
            rect.top = centerY - (height / 2);
            rect.bottom = centerY + (height / 2);
        }
        // Or an area supplied by the scanner, scaled to fit.
        else {
            scaleX = (float) width / framingRect.width();
            scaleY = (float) height / framingRect.height();
            rect.left = framingRect.left;
            rect.right = framingRect.right;
            rect.top = framingRect.top;
            rect.bottom = framingRect.bottom;
        }

        // Crop and return the bitmap.
        return BitmapUtils.cropBitmap(bitmap, rect, scaleX, scaleY);
    }

    /*
     * Draw the result polygon on the bitmap. Each experession draws one side of the polygon.
     */
    private static void drawPolygon(@NonNull final Bitmap bitmap, final Point[] points, final int color) {
        if (points == null || points.length == 0) {
            return;
        }
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) 4.0);
        Canvas canvas = new Canvas(bitmap);
        Point point = points[0];
        Point endPoint = points[points.length - 1];
        canvas.drawLine(point.x, point.y, endPoint.x, endPoint.y, paint);
        for (int i = 0; i < points.length - 1; i++) {
            point = points[i];
            endPoint = points[i + 1];
            canvas.drawLine(point.x, point.y, endPoint.x, endPoint.y, paint);
        }
    }

    /*
     * Tell the activity to stop the scanning.
     */
    private void finishScanning() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity instanceof ScannerActivity) {
            ScannerActivity scannerActivity = (ScannerActivity) activity;
            scannerActivity.clearScanResult();
            scannerActivity.setDialogShowing(false, true);
        }
    }

    /*
     * @see DialogInterface.OnCanceledListener
     */
    @Override
    public void onCancel(@NonNull final DialogInterface dialog) {
        super.onCancel(dialog);
        finishScanning();
    }

    /*
     * @see DialogFragment
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // Find the activity and if the dialog fragment has a scan code to report.
        final ScannerActivity activity = (ScannerActivity) getActivity();
        if (activity == null) {
            Logger2.warn("No activity when creating dialog!");
            return super.onCreateDialog(savedInstanceState);
        }
        final BaseScanner scanner = activity.getCurrentResult();
        if (scanner == null || scanner.isEnabled()) {
            Logger2.error("No detected result of scanning when creating dialog!");
            return super.onCreateDialog(savedInstanceState);
        }

        // Create the basic dialog builder.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();

        // Create the layout to show the result view.
        @SuppressLint("InflateParams")
        final View resultView = inflater.inflate(Layouts.scanResultDialog, null);
        resultView.setTag(scanner);
        final LinearLayout layout = resultView.findViewById(Ids.resultLayout);
        final CardView card =  resultView.findViewById(Ids.resultCard);

        // Create the result image view and update it.
        card.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Clear old layout listeners.
                card.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Get the image view in which to put the scanned result.
                final ImageView image = resultView.findViewById(Ids.resultImage);

                // Update the display after the view is created so we know the measurements.
                final int color = ResourcesCompat.getColor(
                        activity.getResources(),
                        Colors.resultOutline,
                        null
                );
                final int width = card.getWidth();
                final int height = card.getHeight();
                final Bitmap bitmap = cropResultBitmap(
                        activity.getCurrentImage(),
                        scanner,
                        color,
                        width,
                        height
                );
                if (bitmap == null) {
                    card.setVisibility(View.GONE);
                    final ViewGroup.LayoutParams params = layout.getLayoutParams();
                    if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                        marginParams.setMargins(
                                marginParams.leftMargin,
                                0,
                                marginParams.rightMargin,
                                marginParams.bottomMargin
                        );
                        layout.setLayoutParams(marginParams);
                    }
                } else {
                    card.setVisibility(View.VISIBLE);
                    image.setImageBitmap(bitmap);
                }
            }
        });

        // Create the layout and attach it to the dialog builder.
        scanner.createView(layout, inflater);
        builder.setView(resultView);
        builder.setTitle(scanner.getScanFormat());

        // Set the ok-button and listeners.
        builder.setPositiveButton(
                Strings.accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.returnResult(scanner);
                    }
                }
        )
        .setNegativeButton(
                Strings.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { finishScanning(); }
                }
        )
        .setCancelable(true);

        return builder.create();
    }

}
