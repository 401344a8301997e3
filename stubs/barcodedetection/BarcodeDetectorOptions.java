/*
 * Stand-in for ML Kit's BarcodeScannerOptions (not served). The formats are ML Kit's format bits
 * (CODE_128 = 1 ... AZTEC = 4096); BarcodeDetector maps them to zxing formats.
 */
package barcodedetection;

public class BarcodeDetectorOptions {

    private final int formats;

    private BarcodeDetectorOptions(int formats) {
        this.formats = formats;
    }

    public int getFormats() {
        return this.formats;
    }

    public static class Builder {

        private int formats;

        public Builder setFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetectorOptions build() {
            return new BarcodeDetectorOptions(this.formats);
        }
    }
}
