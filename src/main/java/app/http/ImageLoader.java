/*
 * Turns response bytes, passed to parseResponse, into a bitmap scaled down toward a requested
 * size, and notifies registered listeners once loading finishes. display maps the loader's state
 * (absent, cancelled, finished or still running) to a placeholder, error or loaded image on an
 * ImageView, and starts the task on first use. Listeners are notified from onPostExecute, or right
 * away when added after loading finished.
 */
package app.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import logging.Logger2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageLoader extends UriLoadTask {
    /**
     * Holds ImageLoaderListener instances; addCallback skips duplicates.
     */
    private final List callbacks;
    /**
     * -1 in either dimension means that side is not limited.
     */
    private final int requestWidth;
    private final int requestHeight;
    /**
     * Set in onLoaded; from then on addCallback notifies new listeners immediately.
     */
    private boolean loaded;

    public ImageLoader(Uri uri, int width, int height) {
        this(uri, width, height, null, null);
    }

    public ImageLoader(Uri uri, int width, int height, HttpConfig configurer, RequestInterceptor interceptor) {
        super(uri, null, configurer, interceptor);

        this.callbacks = new ArrayList();
        this.requestWidth = width;
        this.requestHeight = height;
    }

    /**
     * Decodes only the header, so no pixels are allocated; for undecodable data the width and
     * height come back as -1.
     */
    private Rect decodeBounds(InputStream inStream) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inStream, null, opts);

        Rect rect = new Rect();
        rect.top = 0;
        rect.bottom = opts.outHeight;
        rect.left = 0;
        rect.right = opts.outWidth;

        return rect;
    }

    private void notifyCallbacks() {
        // Iterates a copy so a listener may add or remove callbacks while being notified.
        List copy = new ArrayList(callbacks);
        Iterator iterator = copy.iterator();

        while (iterator.hasNext()) {
            ImageLoaderListener callback = (ImageLoaderListener) iterator.next();
            callback.onLoaded(this);
        }
    }

    public static void display(ImageLoader imageLoader, ImageView imageView, ImageOptionsBuilder optionsBuilder, ImageLoaderListener callback) {
        if (imageLoader == null) {
            // No loader: show the empty image if one is set, otherwise clear the view.
            if (optionsBuilder.emptyResId > 0) {
                imageView.setImageResource(optionsBuilder.emptyResId);
            } else {
                imageView.setImageBitmap(null);
            }
        } else if (imageLoader.isCancelled()) {
            // Cancelled: the empty image is preferred over the error image.
            if (optionsBuilder.emptyResId > 0) {
                imageView.setImageResource(optionsBuilder.emptyResId);
            } else if (optionsBuilder.errorResId > 0) {
                imageView.setImageResource(optionsBuilder.errorResId);
            } else {
                imageView.setImageBitmap(null);
            }
        } else if (imageLoader.isDone()) {
            Bitmap bitmap = imageLoader.getBitmap();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (optionsBuilder.errorResId > 0) {
                imageView.setImageResource(optionsBuilder.errorResId);
            } else if (optionsBuilder.emptyResId > 0) {
                imageView.setImageResource(optionsBuilder.emptyResId);
            } else {
                imageView.setImageBitmap(null);
            }
        } else {
            // Still pending or running: show the loading image and register the callback.
            if (optionsBuilder.loadingResId > 0) {
                imageView.setImageResource(optionsBuilder.loadingResId);
            } else {
                imageView.setImageBitmap(null);
            }

            if (callback != null) {
                imageLoader.addCallback(callback);
            }

            // Starts the task only if it was never started, since an AsyncTask can run just once.
            if (imageLoader.getStatus() == AsyncTask.Status.PENDING) {
                imageLoader.execute(new Void[]{null});
            }
        }
    }

    public void addCallback(ImageLoaderListener callback) {
        // A listener already registered is not added again, but it is still called below if
        // loading has finished.
        if (callbacks.contains(callback) == false) {
            callbacks.add(callback);
        }

        if (loaded) {
            callback.onLoaded(this);
        }
    }

    public Bitmap getBitmap() {
        Bitmap result = null;

        try {
            // get blocks until the task finishes, so this belongs after isDone is true; a
            // cancelled task throws and yields null.
            result = (Bitmap) get();
        } catch (Exception e) {
            Logger2.info("Error retrieving resulting bitmap from image loader.");
        }

        return result;
    }

    public boolean isDone() {
        // Cancelled tasks count as done, so display shows their fallback image.
        return loaded || isCancelled();
    }

    protected Bitmap decodeSampled(InputStream inStream, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // BitmapFactory treats values of 1 or less as 1 and rounds larger ones down to a power of
        // two.
        opts.inSampleSize = sampleSize;
        return BitmapFactory.decodeStream(inStream, null, opts);
    }

    protected void onLoaded(Bitmap result) {
        super.onPostExecute(result);
        // loaded is set before notifying, so a listener that adds itself during notification is
        // also called directly.
        loaded = true;
        notifyCallbacks();
    }

    @Override
    protected Bitmap parseResponse(byte[] data) {
        // No data gives a null bitmap, which display treats as an error.
        if (data == null) {
            return null;
        }

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            Rect rect = decodeBounds(bais);
            int width = rect.width();
            int height = rect.height();
            int widthRatio = 1;
            int heightRatio;

            // Ratios use integer division: a 1600x1200 image requested at 400 wide with height -1
            // gives 4 for both, and an image smaller than requested gives 0, decoded like 1.
            if (requestWidth != -1) {
                widthRatio = width / requestWidth;
            }

            if (requestHeight != -1) {
                heightRatio = height / requestHeight;

                if (requestWidth == -1) {
                    widthRatio = heightRatio;
                }
            } else {
                heightRatio = widthRatio;
            }

            // Rewinds to the default mark at position 0, so the full decode rereads the bytes the
            // bounds pass consumed.
            bais.reset();

            // The smaller ratio keeps both sides at or above the request: 1600x1200 requested at
            // 800x200 gives min(2, 6) = 2 and an 800x600 bitmap.
            return decodeSampled(bais, Math.min(widthRatio, heightRatio));
        } catch (IllegalStateException e) {
            Logger2.error("Error loading bitmap from data, uri: " + getUri(), e);
        } catch (OutOfMemoryError e) {
            Logger2.error("Error loading bitmap from data, uri: " + getUri(), e);
        }

        return null;
    }

    public void removeCallback(ImageLoaderListener callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Routes completion through onLoaded, so the loaded flag and the listeners are updated.
        onLoaded((Bitmap) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A null URI cancels before any work; listeners are told here because a cancelled task
        // never reaches onPostExecute, and display then treats the loader as cancelled.
        if (getUri() == null) {
            cancel(true);
            notifyCallbacks();
        }
    }

    /**
     * Unset ids stay 0, which display reads as no image; only the empty id has a setter.
     */
    public static class ImageOptionsBuilder {
        private int errorResId;
        private int emptyResId;
        private int loadingResId;

        public ImageOptionsBuilder withEmptyResId(int emptyResId) {
            this.emptyResId = emptyResId;
            return this;
        }
    }

    public interface ImageLoaderListener {
        void onLoaded(ImageLoader imageLoader);
    }
}
