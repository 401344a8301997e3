/*
 * Presents one detected barcode as a scan result. The framing rectangle and result points come
 * straight from the BarcodeResult, and the scan format is classified from its getOrientation
 * value. createView adds a view showing the barcode text to a container, and applyIntent puts a
 * parcelable copy into an Intent. The ImageFrame goes only to the BaseScanner constructor.
 */
package barcodescanner;

import barcode.BarcodeResult;

import barcode2.BaseScanner;

import scannerlib.DisplayTypes;
import scannerlib.LayoutIds;
import scannerlib.ViewIds;

import vision.ImageFrame;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BarcodeResultView extends BaseScanner
{

    public final BarcodeResult barcode;

    public BarcodeResultView(final BarcodeResult barcode,
                             final ImageFrame image)
    {
        super(image);
        this.barcode = barcode;
    }

    private View inflateView(final LayoutInflater inflater,
                             final BarcodeResult barcode)
    {
        // Inflated without a root so the view comes back detached; createView attaches it to the
        // container afterwards.
        final View view = inflater.inflate(LayoutIds.barcodeResult, null, false);
        ((TextView) view.findViewById(ViewIds.barcodeValue)).setText(barcode.getText());
        return view;
    }

    @Override
    public Rect getFramingRect()
    {
        return this.barcode.getBoundingBox();
    }

    @Override
    public Point[] getResultPoints()
    {
        return this.barcode.getPoints();
    }

    @Override
    public int getScanFormat()
    {
        // The two masks share no bits; e.g. 0x10 misses the first and hits the second, giving
        // twoDimensional, while 0 gives other.
        final int format = this.barcode.getOrientation();

        // 0x6ef masks the one-dimensional formats, 0x1910 the two-dimensional ones
        if ((format & 0x6ef) != 0)
        {
            return DisplayTypes.oneDimensional;
        }
        else if ((format & 0x1910) != 0)
        {
            return DisplayTypes.twoDimensional;
        }
        else
        {
            return DisplayTypes.other;
        }
    }

    @Override
    public boolean isEnabled()
    {
        return this.barcode == null;
    }

    @Override
    public void createView(final ViewGroup container,
                           final LayoutInflater inflater)
    {
        final View view = inflateView(inflater, this.barcode);
        container.addView(view);
    }

    @Override
    public void applyIntent(final Intent intent)
    {
        // Wraps the barcode in a ParcelableBarcode so it can travel to the receiving component as
        // an Intent extra.
        intent.putExtra("se.evrivik.lib.scanner.ScannerActivity.ResultScannedBarcode", new ParcelableBarcode(this.barcode));
    }

}
