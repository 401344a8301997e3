/*
 * Stand-in for the ML Kit barcode scanner client (com.google.mlkit.vision.barcode.BarcodeScanner),
 * which no registry serves. It decodes frames with zxing core: the NV21 luminance plane is turned
 * upright, binarized and read with zxing's readers for the formats asked for, so the corner points
 * come back in upright frame coordinates as ML Kit gives them. Decoding runs on a thread of its
 * own; process returns a Play services Task as ML Kit does.
 */
package barcodedetection;

import android.graphics.Point;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import barcode.BarcodeResult;
import scanner.RawResult;
import vision.ImageFrame;

public class BarcodeDetector implements Closeable {

    /* ML Kit format bits, in the order of FORMATS. */
    private static final int[] BITS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096};
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC
    };

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final MultiFormatReader reader = new MultiFormatReader();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    BarcodeDetector(BarcodeDetectorOptions options) {
        int bits = options.getFormats();
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; i < BITS.length; i++) {
            // 0 stands for all formats, as in ML Kit
            if (bits == 0 || (bits & BITS[i]) != 0)
                formats.add(FORMATS[i]);
        }
        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        this.hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        this.reader.setHints(this.hints);
    }

    public Task<List<BarcodeResult>> process(final ImageFrame frame) {
        final TaskCompletionSource<List<BarcodeResult>> source = new TaskCompletionSource<>();
        try {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        source.setResult(decode(frame));
                    } catch (RuntimeException e) {
                        source.setException(e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            return Tasks.forException(e);
        }
        return source.getTask();
    }

    @Override
    public void close() {
        this.executor.shutdown();
    }

    private List<BarcodeResult> decode(ImageFrame frame) {
        ByteBuffer buffer = frame.getBuffer().duplicate();
        buffer.rewind();
        int width = frame.getWidth();
        int height = frame.getHeight();
        byte[] luminance = new byte[width * height];
        buffer.get(luminance, 0, luminance.length);
        int rotation = ((frame.getRotation() % 360) + 360) % 360;
        byte[] upright = rotate(luminance, width, height, rotation);
        int uprightWidth = rotation % 180 == 0 ? width : height;
        int uprightHeight = rotation % 180 == 0 ? height : width;
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                upright, uprightWidth, uprightHeight, 0, 0, uprightWidth, uprightHeight, false)));
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(this.reader).decodeMultiple(bitmap, this.hints);
        } catch (NotFoundException e) {
            return Collections.emptyList();
        } finally {
            this.reader.reset();
        }
        List<BarcodeResult> barcodes = new ArrayList<>();
        for (Result result : results) {
            ParsedResult parsed = ResultParser.parseResult(result);
            barcodes.add(new BarcodeResult(new RawResult(result.getText(), parsed.getDisplayResult(),
                    toBit(result.getBarcodeFormat()), toValueType(parsed), toPoints(result.getResultPoints())), null));
        }
        return barcodes;
    }

    /* Turns the w*h plane clockwise by 0, 90, 180 or 270 degrees. */
    private static byte[] rotate(byte[] in, int w, int h, int rotation) {
        if (rotation == 0)
            return in;
        byte[] out = new byte[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                byte value = in[y * w + x];
                if (rotation == 90)
                    out[x * h + (h - 1 - y)] = value;
                else if (rotation == 180)
                    out[(h - 1 - y) * w + (w - 1 - x)] = value;
                else
                    out[(w - 1 - x) * h + y] = value;
            }
        }
        return out;
    }

    private static int toBit(BarcodeFormat format) {
        for (int i = 0; i < FORMATS.length; i++) {
            if (FORMATS[i] == format)
                return BITS[i];
        }
        return 0;
    }

    /* ML Kit value types: 0 unknown, 1 contact, 2 email, 3 ISBN, 4 phone, 5 product, 6 SMS,
       7 text, 8 URL, 9 Wi-Fi, 10 geo, 11 calendar event. */
    private static int toValueType(ParsedResult parsed) {
        switch (parsed.getType()) {
            case ADDRESSBOOK: return 1;
            case EMAIL_ADDRESS: return 2;
            case ISBN: return 3;
            case TEL: return 4;
            case PRODUCT: return 5;
            case SMS: return 6;
            case TEXT: return 7;
            case URI: return 8;
            case WIFI: return 9;
            case GEO: return 10;
            case CALENDAR: return 11;
            default: return 0;
        }
    }

    private static Point[] toPoints(ResultPoint[] resultPoints) {
        if (resultPoints == null)
            return null;
        List<Point> points = new ArrayList<>();
        for (ResultPoint point : resultPoints) {
            if (point != null)
                points.add(new Point(Math.round(point.getX()), Math.round(point.getY())));
        }
        if (points.size() == 2) {
            // 1D codes are read along one row, giving the two ends of the row; the box is given a
            // height of a quarter of its length, across the row, so it has an area like ML Kit's
            Point start = points.get(0);
            Point end = points.get(1);
            int dx = Math.round((start.y - end.y) / 8f);
            int dy = Math.round((end.x - start.x) / 8f);
            points.clear();
            points.add(new Point(start.x - dx, start.y - dy));
            points.add(new Point(end.x - dx, end.y - dy));
            points.add(new Point(end.x + dx, end.y + dy));
            points.add(new Point(start.x + dx, start.y + dy));
        }
        return points.toArray(new Point[0]);
    }
}
