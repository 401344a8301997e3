/*
 * Loads images as transactions and renders their progress into a view or into LiveData. An
 * ImageRequest carries the decoded ImageData, which ImageTarget stores when a data event or an
 * error response arrives. ImageTarget is the transaction interceptor: its callbacks update the
 * view it was built with, while bind maps the request's current state onto whichever view is
 * passed in and submits initial requests to the application's request queue. LiveImageTarget also
 * sends every bitmap or placeholder change into a MutableLiveData of BitmapState, so it works with
 * no view at all.
 */
package app.launch;

import app.transaction.CompoundKey;
import app.transaction.Transaction;
import app.transaction.TransactionEvent;
import app.transaction.TransactionInterceptor;
import app.transaction.TransactionResult;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.Map;

import se.evrivik.lib.mapfragment.MfrApplication;

/**
 * Transaction that loads an image.
 */
public class ImageRequest extends Transaction {
    /**
     * Written by ImageTarget from interceptor callbacks and read by bind. It stays null until a
     * data event or an error response carrying ImageData arrives.
     */
    private ImageData image;

    public ImageRequest(
            @NonNull CompoundKey key,
            @Nullable Map<String, Object> data,
            @NonNull List<TransactionInterceptor> listeners,
            CachePolicy cachePolicy) {

        super(key, data, listeners, cachePolicy);
    }

    public ImageData getImage() {
        return image;
    }

    public void setImage(ImageData image) {
        this.image = image;
    }

    public static class ImageData implements TransactionEvent {
        private final Bitmap bitmap;
        private final byte[] bytes;

        /**
         * Decodes eagerly in the constructor, and null bytes give a null bitmap. BitmapFactory
         * also returns null for bytes it cannot decode, so getBitmap may be null even when
         * getBytes is not.
         */
        public ImageData(byte[] bytes) {
            this.bytes = bytes;

            if (bytes != null) {
                this.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else {
                this.bitmap = null;
            }
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }


    /**
     * Snapshot posted by LiveImageTarget. It is either a bitmap with status 0, or a null bitmap
     * whose status is the placeholder resource id, itself 0 when the image was cleared.
     */
    public static class BitmapState {
        public final Bitmap bitmap;
        public final int status;

        BitmapState(Bitmap bitmap, int status) {
            this.bitmap = bitmap;
            this.status = status;
        }
    }

    public interface ImageListener {
        void onLoaded(ImageRequest request, ImageData data);
    }

    public static class ImageTarget implements TransactionInterceptor {
        /**
         * Drawable resource ids; a value of 0 clears the image instead of setting a resource.
         */
        private final int placeholderId;
        private final int errorId;
        private final int emptyId;
        private final ImageListener listener;
        /**
         * Used only by the interceptor callbacks; bind draws into its own target argument instead.
         * It is null with the four-argument constructor, so the callbacks then reach only the
         * listener or the LiveData.
         */
        private final View view;

        public ImageTarget(int placeholderId, int errorId, int emptyId, @Nullable ImageListener listener) {
            this(placeholderId, errorId, emptyId, listener, null);
        }

        public ImageTarget(
                int placeholderId,
                int errorId,
                int emptyId,
                @Nullable ImageListener listener,
                @Nullable View view) {
            this.placeholderId = placeholderId;
            this.errorId = errorId;
            this.emptyId = emptyId;
            this.listener = listener;
            this.view = view;
        }

        @Override
        public boolean shouldProceed(Transaction request, TransactionEvent event) {
            // Other request or event types pass through untouched. True is returned in every case,
            // so the transaction keeps going.
            if (request instanceof ImageRequest && event instanceof ImageData) {
                ImageRequest r = (ImageRequest) request;
                ImageData d = (ImageData) event;
                r.setImage(d);
                setBitmap(d.getBitmap(), view);

                if (listener != null) {
                    listener.onLoaded(r, d);
                }
            }
            return true;
        }

        @Override
        public boolean shouldExecute(Transaction request) {
            // Runs before execution and shows the errorId resource, the same one bind shows while
            // a request is pending or executing.
            setPlaceholder(errorId, view);
            return true;
        }

        @Override
        public boolean shouldRetry(Transaction transaction) {
            return true;
        }

        @Override
        public boolean handleError(Transaction request, TransactionResult response) {
            if (request instanceof ImageRequest) {
                final ImageRequest r = (ImageRequest) request;
                final ImageData d;

                // Only a response whose getRequest() holds ImageData changes anything. A failed
                // response that does carry data shows the emptyId resource rather than its bitmap.
                if (response != null && response.getRequest() instanceof ImageData) {
                    d = (ImageData) response.getRequest();
                } else {
                    d = null;
                }

                if (d != null) {
                    r.setImage(d);
                    if (response.isSuccess()) {
                        setBitmap(d.getBitmap(), view);
                    } else {
                        setPlaceholder(emptyId, view);
                    }

                    if (listener != null) {
                        listener.onLoaded(r, d);
                    }
                }
            }
            return true;
        }

        public void setBitmap(Bitmap bitmap, View target) {
            if (target instanceof ImageView) {
                ImageView imageView = (ImageView) target;
                imageView.setImageBitmap(bitmap);
            }
        }

        public void setPlaceholder(int resourceId, View target) {
            if (target instanceof ImageView) {
                ImageView imageView = (ImageView) target;
                // Resource id 0 means no drawable, so the image is cleared through setBitmap,
                // which in LiveImageTarget also posts a state.
                if (resourceId == 0) {
                    setBitmap(null, target);
                } else {
                    imageView.setImageResource(resourceId);
                }
            }
        }

        /**
         * Binds the image target view to the provided request.
         * <p>
         * If the request is null the provided placeholder is displayed.
         *
         * @param request The request to load into the view.
         * @param target The view target to bind the request to.
         */
        public void bind(@Nullable ImageRequest request, View target) {
            if (request == null) {
                setPlaceholder(placeholderId, target);
            } else {
                // Locked on the request, so reading its state and submitting an initial request
                // happen under one monitor.
                synchronized (request) {
                    switch(request.getState()) {
                        // An initial request is submitted and then handled as pending: the view
                        // shows any existing image, or else the errorId resource.
                        case TX_INITIAL:
                            // The image has not been initialized
                            MfrApplication.getInstance().getRequestQueue().submit(request);
                            // Fall through.
                        case TX_PENDING:
                        case TX_EXECUTING:
                            // The request is waiting for execution
                            if (request.getImage() != null) {
                                setBitmap(request.getImage().getBitmap(), target);
                            } else {
                                setPlaceholder(errorId, target);
                            }
                            break;

                        // On hold leaves whatever the view already shows unless an image is
                        // available.
                        case TX_ON_HOLD:
                            // The request is on hold.
                            if (request.getImage() != null) {
                                setBitmap(request.getImage().getBitmap(), target);
                            }
                            break;

                        case TX_COMPLETE:
                            // The request was completed, show the
                            // resulting image.
                            if (request.getImage() != null) {
                                setBitmap(request.getImage().getBitmap(), target);
                            } else {
                                // The request was completed but no image
                                setPlaceholder(emptyId, target);
                            }
                            break;

                        case TX_DISCARDED:
                            // The request was discarded
                            setPlaceholder(placeholderId, target);
                            break;
                    }
                }
            }
        }
    }

    public static class LiveImageTarget extends ImageTarget {
        /**
         * Receives every bitmap and placeholder change. MutableLiveData.setValue must run on the
         * main thread, so these overrides must be called there.
         */
        private final MutableLiveData<BitmapState> liveData;

        public LiveImageTarget(int placeholderId, int errorId, int emptyId, @NonNull MutableLiveData<BitmapState> liveData) {
            super(placeholderId, errorId, emptyId, null);
            this.liveData = liveData;
        }

        public LiveImageTarget(int placeholderId, int errorId, int emptyId) {
            this(placeholderId, errorId, emptyId, new MutableLiveData<BitmapState>());
        }

        @Override
        public void setBitmap(Bitmap bitmap, View target) {
            super.setBitmap(bitmap, target);
            liveData.setValue(new BitmapState(bitmap, 0));
        }

        @Override
        public void setPlaceholder(int resourceId, View target) {
            super.setPlaceholder(resourceId, target);
            liveData.setValue(new BitmapState(null, resourceId));
        }

        public LiveData<BitmapState> getLiveData() {
            return liveData;
        }

        /**
         * Binds with a null view, so results reach only the LiveData. Later interceptor callbacks
         * still post, because the overrides post whatever the view is.
         */
        public void load(ImageRequest request) {
            bind(request, null);
        }
    }



}
