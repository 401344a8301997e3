package se.evrivik.lib.scanner;

import static org.junit.Assert.assertEquals;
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
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import barcodescanner.ParcelableBarcode;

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
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int cx = x - left, cy = y - top;
                boolean black = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                nv21[y * width + x] = (byte) (black ? 0 : 255);
            }
        return nv21;
    }

    @Test
    public void aFrameHoldingACodeYieldsItsValue() throws Exception
    {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
            .putExtra("se.evrivik.lib.scanner.ScannerActivity.ExtraOptionsOneDimensionalBarcode", true)
            .putExtra("se.evrivik.lib.scanner.ScannerActivity.ExtraOptionsTwoDimensionalBarcode", true)
            .putExtra("se.evrivik.lib.scanner.ScannerActivity.FinishOnDetect", true);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();

        showCode(scanner, VALUE);
        assertTrue("scanner finished on the code", scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        ParcelableBarcode barcode = shadowOf(scanner).getResultIntent()
            .getParcelableExtra("se.evrivik.lib.scanner.ScannerActivity.ResultScannedBarcode");
        assertEquals(VALUE, barcode.rawValue);
    }

    /**
     * Plays the camera: opens the preview surface and hands the scanner preview frames holding a
     * QR code of the text until it finishes or shows its result dialog (ten seconds at the most).
     */
    public static void showCode(ScannerActivity scanner, String text) throws Exception
    {
        SurfaceView surface = findSurface(scanner.getWindow().getDecorView());
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        Camera camera = openedCamera(scanner);
        assertNotNull("camera opened", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = frameWithCode(text, size.width, size.height);

        long end = System.currentTimeMillis() + 10_000;
        android.view.View window = scanner.getWindow().getDecorView();
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        while (!scanner.isFinishing() && System.currentTimeMillis() < end
               && scanner.getSupportFragmentManager().findFragmentByTag("se.evrivik.lib.scanner.ScanResultDialog") == null) {
            window.draw(new android.graphics.Canvas(screen));
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
