package se.evrivik.lib.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import barcodescanner.ParcelableBarcode;
import overlay.BaseCropOverlay;

/**
 * The scanner as the power-usage settings open it: the camera (a device; Robolectric's camera)
 * hands it preview frames holding a QR code drawn with zxing, and the scanned value comes back
 * in the result the caller reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest
{
    static final String VALUE = "AA_BB_CC_DD_EE_FF";

    /** An NV21 frame of the size with the code drawn black on white in its middle. */
    static byte[] frameWithCode(String text, int width, int height) throws Exception
    {
        int side = Math.min(width, height) / 4;
        return frameWith(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side), width, height);
    }

    /**
     * An NV21 frame of the size with the matrix drawn black on white in its middle, upright once
     * the frame is turned a quarter clockwise (the back camera is mounted at 90 degrees).
     */
    static byte[] frameWith(BitMatrix code, int width, int height)
    {
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        int left = (height - code.getWidth()) / 2, top = (width - code.getHeight()) / 2;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int cx = height - 1 - y - left, cy = x - top;
                boolean black = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                nv21[y * width + x] = (byte) (black ? 0 : 255);
            }
        return nv21;
    }

    /** Opens the scanner as the caller does, with the options set, and starts its camera. */
    static ScannerActivity open(String... options) throws Exception
    {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
            .putExtra("se.evrivik.lib.scanner.ScannerActivity.FinishOnDetect", true);
        for (String option : options)
            intent.putExtra("se.evrivik.lib.scanner.ScannerActivity.ExtraOptions" + option, true);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        startCamera(scanner);
        return scanner;
    }

    /** Opens the preview surface, as the device does, so that the scanner opens its camera. */
    static void startCamera(ScannerActivity scanner) throws Exception
    {
        SurfaceView surface = findSurface(scanner.getWindow().getDecorView());
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        assertNotNull("camera opened", openedCamera(scanner));
    }

    /**
     * Plays the camera for a scanner that another screen opened: preview frames holding a QR code of
     * the text until it finishes or shows its result dialog (ten seconds at the most).
     */
    public static void showCode(ScannerActivity scanner, String text) throws Exception
    {
        startCamera(scanner);
        Camera.Size size = previewSize(scanner);
        feed(scanner, frameWithCode(text, size.width, size.height), 10_000);
    }

    /** Hands the camera's preview frames to the scanner until it finishes, for the time at most. */
    static boolean feed(ScannerActivity scanner, byte[] frame, long millis) throws Exception
    {
        Camera camera = openedCamera(scanner);
        long end = System.currentTimeMillis() + millis;
        android.view.View window = scanner.getWindow().getDecorView();
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        while (!scanner.isFinishing() && System.currentTimeMillis() < end
               && scanner.getSupportFragmentManager().findFragmentByTag("se.evrivik.lib.scanner.ScanResultDialog") == null) {
            window.draw(new android.graphics.Canvas(screen));
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return scanner.isFinishing();
    }

    static Camera.Size previewSize(ScannerActivity scanner) throws Exception
    {
        return openedCamera(scanner).getParameters().getPreviewSize();
    }

    static String scanned(ScannerActivity scanner)
    {
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        ParcelableBarcode barcode = shadowOf(scanner).getResultIntent()
            .getParcelableExtra("se.evrivik.lib.scanner.ScannerActivity.ResultScannedBarcode");
        return barcode.rawValue;
    }

    @Test
    public void aFrameHoldingACodeYieldsItsValue() throws Exception
    {
        ScannerActivity scanner = open("OneDimensionalBarcode", "TwoDimensionalBarcode");
        Camera.Size size = previewSize(scanner);
        assertTrue("scanner finished on the code", feed(scanner, frameWithCode(VALUE, size.width, size.height), 10_000));
        assertEquals(VALUE, scanned(scanner));
    }

    /** The types select the detector's formats: 1D takes a Code 128 and passes over a QR code. */
    @Test
    public void detectionTypesMaskTheFormats() throws Exception
    {
        ScannerActivity scanner = open("OneDimensionalBarcode");
        Camera.Size size = previewSize(scanner);
        assertFalse("QR code passed over", feed(scanner, frameWithCode(VALUE, size.width, size.height), 1_500));
        BitMatrix bars = new Code128Writer().encode("AA_BB_CC", BarcodeFormat.CODE_128, 0, size.height / 10);
        assertTrue("Code 128 taken", feed(scanner, frameWith(bars, size.width, size.height), 10_000));
        assertEquals("AA_BB_CC", scanned(scanner));
    }

    /** Text recognition has no processor here: the scanner keeps detecting and returns nothing. */
    @Test
    public void textOptionRunsToTheNotAvailablePath() throws Exception
    {
        ScannerActivity scanner = open("Text");
        Camera.Size size = previewSize(scanner);
        assertFalse(feed(scanner, frameWithCode(VALUE, size.width, size.height), 1_500));
        android.widget.TextView status = scanner.findViewById(R.id.statusText);
        assertEquals(scanner.getString(R.string.scanner_detecting), status.getText().toString());
        assertEquals(android.view.View.VISIBLE, scanner.findViewById(R.id.statusContainer).getVisibility());
    }

    /** Portrait: a square of the smaller half-extent; landscape: the percentages of each side. */
    @Test
    public void cropWindowFollowsTheOrientation()
    {
        se.evrivik.lib.scanner.camera.GraphicOverlay overlay =
            new se.evrivik.lib.scanner.camera.GraphicOverlay(RuntimeEnvironment.getApplication(), null);
        overlay.layout(0, 0, 1000, 1000);
        assertEquals(new android.graphics.RectF(300, 300, 700, 700), BaseCropOverlay.computeCropRect(overlay));
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(new android.graphics.RectF(100, 300, 900, 700), BaseCropOverlay.computeCropRect(overlay));
    }

    /** The camera the scanner's camera source opened (the device end of the test). */
    static Camera openedCamera(ScannerActivity scanner) throws Exception
    {
        java.lang.reflect.Field source = ScannerActivity.class.getDeclaredField("cameraSource");
        source.setAccessible(true);
        java.lang.reflect.Field camera = se.evrivik.lib.scanner.camera.CameraSource.class.getDeclaredField("camera");
        camera.setAccessible(true);
        Object cameraSource = source.get(scanner);
        return cameraSource == null ? null : (Camera) camera.get(cameraSource);
    }

    static SurfaceView findSurface(android.view.View view)
    {
        if (view instanceof SurfaceView)
            return (SurfaceView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
