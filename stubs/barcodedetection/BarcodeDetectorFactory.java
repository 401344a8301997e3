/*
 * Stand-in for ML Kit's BarcodeScanning.getClient(options) (not served): hands out the zxing
 * based BarcodeDetector of this package.
 */
package barcodedetection;

public final class BarcodeDetectorFactory {

    public static BarcodeDetector create(BarcodeDetectorOptions options) {
        return new BarcodeDetector(options);
    }
}
