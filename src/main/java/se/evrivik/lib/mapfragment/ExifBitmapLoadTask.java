/*
 * Loads an image from a content or file Uri as a bitmap on a background thread, fitted to a target
 * size and turned upright by its stored orientation. On the worker thread, decodeScaled reads the
 * pixel bounds, picks a sample size, decodes, and then scales and optionally center-crops in the
 * stored orientation. decodeBitmap then applies the orientation matrix, so the final bitmap has
 * the target size in display orientation. The result is handed to the listener on the main thread,
 * or at once if the listener is set after loading.
 */
package se.evrivik.lib.mapfragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ExifBitmapLoadTask extends AsyncTask<Void, Void, Bitmap>
{
    // PUBLIC CONSTRUCTORS
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public ExifBitmapLoadTask(Context context, Uri uri, int targetWidth, int targetHeight, boolean centerCrop)
    {
        this.context = context;
        this.uri = uri;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.centerCrop = centerCrop;
    }

    // PUBLIC INTERFACES
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface OnBitmapLoadedListener
    {
        /**
         * Receives null when the image could not be opened or decoded.
         */
        void onBitmapLoaded(Bitmap bitmap);
    }

    // PRIVATE VARIABLES
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private final Context context;
    private final Uri uri;
    /**
     * Set only in deliverBitmap, so it stays false if the task is cancelled, because AsyncTask
     * then skips onPostExecute.
     */
    private boolean loaded;
    private OnBitmapLoadedListener listener;
    private int targetWidth;
    private int targetHeight;
    private boolean centerCrop;

    private ContentResolver getContentResolver()
    {
        return context.getContentResolver();
    }

    /**
     * Reads the MediaStore orientation column, which holds degrees; an unreadable cursor, no rows
     * or no columns all leave orientation 0 and give an identity matrix.
     */
    public static Matrix getMatrixFromUri(Uri imageUri, Context context)
    {
        int orientation = 0;
        Matrix m = new Matrix();

        String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
        ContentResolver resolver = context.getContentResolver();
        Cursor imageOrientationCursor = resolver.query(imageUri, projection, null,
                                                       null, null);
        if (imageOrientationCursor == null)
        {
            logging.Logger2.warn("Failed opening DB cursor for uri: " + imageUri);
            return m;
        }

        int numRows = imageOrientationCursor.getCount();

        if (numRows > 0)
        {
            imageOrientationCursor.moveToFirst();
            if (imageOrientationCursor.getColumnCount() > 0)
                orientation = imageOrientationCursor.getInt(0);
        }
        imageOrientationCursor.close();

        if (orientation != 0)
            m.postRotate(orientation);

        return m;
    }

    /**
     * Maps the EXIF orientation tag to a matrix; a header that cannot be read leaves orientation
     * UNDEFINED, so the matrix stays identity.
     */
    public static Matrix getMatrixFromFile(String filePath)
    {
        Matrix m = new Matrix();
        int orientation = 0;

        try
        {
            ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }
        catch (IOException e)
        {
            logging.Logger2.warnWithException("Error parsing image header in JPEG file: " + filePath, e);
        }

        switch (orientation)
        {
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_NORMAL:
                // No transformation required.
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                m.postRotate(90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                m.postRotate(180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                // A rotation of -90 is the same turn as 270.
                m.postRotate(-90);
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.preScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.preScale(1, -1);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.preScale(-1, 1);
                m.postRotate(90);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.preScale(1, -1);
                m.postRotate(90);
                break;

            default:
                logging.Logger2.info("Unhandled EXIF orientation value: " + orientation);
                break;
        }

        return m;
    }

    /**
     * Only content and file schemes are handled; any other scheme gets an identity matrix, so the
     * image is left unrotated.
     */
    public static Matrix getMatrixForUri(Uri uri, Context ctx)
    {
        String scheme = uri.getScheme();
        
        if (ContentResolver.SCHEME_CONTENT.equals(scheme))
            return getMatrixFromUri(uri, ctx);
        
        if (ContentResolver.SCHEME_FILE.equals(scheme))
            return getMatrixFromFile(uri.getPath());
        
        logging.Logger2.warn("Unhandled uri scheme: " + scheme);
        return new Matrix();
    }

    /**
     * Decodes the header only, so no pixel memory is allocated; the stream is closed even if
     * decoding throws.
     */
    private Rect readBounds(Uri uri) throws FileNotFoundException
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // Only the image bounds are decoded here.
        InputStream in = getContentResolver().openInputStream(uri);
        try
        {
            BitmapFactory.decodeStream(in, null, opt);
        }
        finally
        {
            closeQuietly(in);
        }
        
        Rect bounds = new Rect();
        bounds.top = 0;
        bounds.bottom = opt.outHeight;
        bounds.left = 0;
        bounds.right = opt.outWidth;
        return bounds;
    }

    private Bitmap decodeScaled(Uri uri) throws FileNotFoundException
    {
        Rect bounds = readBounds(uri);
        int picWidth = bounds.width();
        int picHeight = bounds.height();

        // Maps the target box back into the stored orientation: with a 90 degree matrix an 800x600
        // target becomes w=600, h=800, because mapRect returns the bounding box of the rotated
        // rectangle.
        RectF target = new RectF(0, 0, targetWidth, targetHeight);
        getMatrixForUri(uri, context).mapRect(target);
        int w = Math.round(target.width());
        int h = Math.round(target.height());

        // Integer division, so targetWidth and targetHeight must be positive. Example: a 4000x3000
        // picture with w=600, h=800 gives min(6, 3) = 3, which keeps both sides at or above the
        // target. A picture smaller than the target gives 0, which the decoder treats as no
        // subsampling.
        int scaleFactor = Math.min(picWidth / w, picHeight / h);

        Bitmap bitmap = decodeSampled(uri, scaleFactor);
        if (bitmap == null)
            return null;

        // The sample size rarely hits the target exactly, so the bitmap is resized unless it
        // already matches.
        if (bitmap.getWidth() == w && bitmap.getHeight() == h)
            return bitmap;
        else
            return scaleAndCrop(bitmap, w, h);
    }

    /**
     * Opens a second stream because the first one was used up reading the bounds.
     */
    private Bitmap decodeSampled(Uri uri, int scaleFactor) throws FileNotFoundException
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = scaleFactor;
        InputStream in = getContentResolver().openInputStream(uri);
        try
        {
            return BitmapFactory.decodeStream(in, null, opt);
        }
        finally
        {
            closeQuietly(in);
        }
    }

    /**
     * A failure to close is only logged, so it cannot hide the result or the exception of the
     * decode.
     */
    private static void closeQuietly(InputStream in)
    {
        if (in == null)
            return;
        try
        {
            in.close();
        }
        catch (IOException e)
        {
            logging.Logger2.warnWithException("Error closing image stream.", e);
        }
    }

    /**
     * Rotation is applied after scaleAndCrop, so the w by h bitmap from decodeScaled turns into
     * targetWidth by targetHeight. A missing file is logged and yields null, like a failed decode.
     */
    protected Bitmap decodeBitmap(Void... voids)
    {
        try
        {
            Bitmap bitmap = decodeScaled(uri);
            if (bitmap == null)
            {
                logging.Logger2.error("Failed decoding image data of uri: " + uri);
                return null;
            }

            // Queries the orientation a second time; an identity matrix skips copying the bitmap.
            Matrix m = getMatrixForUri(uri, context);
            if (m.isIdentity())
                return bitmap;
            else
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        catch (FileNotFoundException e)
        {
            logging.Logger2.errorWithException("Error loading image from uri: " + uri, e);
            return null;
        }
    }

    /**
     * get() blocks until the task finishes; interruption, cancellation or a failure in the
     * background all give null.
     */
    public Bitmap getResultBitmap()
    {
        try
        {
            return get();
        }
        catch (Exception e)
        {
            logging.Logger2.error("Error retrieving resulting bitmap from image loader.");
            return null;
        }
    }

    @Override
    protected void onPreExecute()
    {
        // No-op.
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        return decodeBitmap(params);
    }
    
    /**
     * A cancelled task counts as loaded, even though no bitmap will ever be delivered.
     */
    public boolean isLoaded()
    {
        return loaded || isCancelled();
    }

    protected void deliverBitmap(Bitmap bitmap)
    {
        // Set before notifying, so a listener attached later through setListener still gets the
        // result.
        loaded = true;
        
        if (listener != null)
            listener.onBitmapLoaded(bitmap);
    }
    
    /**
     * Scales uniformly so that the result covers dWidth by dHeight. Example: a 1000x750 source
     * with target 600x800 gives scales 0.6 and about 1.067; the larger one yields 1067x800. Center
     * crop then takes offset (233, 0) and returns 600x800. Without centerCrop the larger,
     * uncropped bitmap is returned.
     */
    Bitmap scaleAndCrop(Bitmap src, int dWidth, int dHeight)
    {
        double scale;
        int widthOffset;
        int heightOffset;
        double xScale = (double)dWidth / src.getWidth();
        double yScale = (double)dHeight / src.getHeight();
        
        // Scale uniformly so that both dimensions cover the target size.
        scale = Math.max(xScale, yScale);
        
        // These two variables first hold the scaled size and are reused below as crop offsets.
        widthOffset = (int)Math.round(src.getWidth() * scale);
        heightOffset = (int)Math.round(src.getHeight() * scale);
        Bitmap tmp = Bitmap.createScaledBitmap(src, widthOffset, heightOffset, false);
        
        if (centerCrop)
        {
            // Center crop:
            widthOffset = (int)Math.max(0, (tmp.getWidth() - dWidth) / 2);
            heightOffset = (int)Math.max(0, (tmp.getHeight() - dHeight) / 2);
            tmp = Bitmap.createBitmap(tmp, widthOffset, heightOffset, dWidth, dHeight);
        }

        return tmp;
    }

    // PUBLIC GETTERS / SETTERS
    //////////////////////////////////////////////////////////////////////////////

    public void setListener(OnBitmapLoadedListener listener)
    {
        this.listener = listener;
        
        // Late listeners get the finished result at once; get() does not block here because loaded
        // is only true after completion.
        if (loaded && listener != null)
            listener.onBitmapLoaded(getResultBitmap());
    }

    // OVERRIDDEN METHODS
    //////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        // Runs on the main thread, so the listener is always called there.
        deliverBitmap(bitmap);
    }
}
