/*
 * Shows one attachment slot: the add button when there is no image URI, or the delete button and a
 * rounded thumbnail when there is one. setImage stores the URI and, optionally, an existing loader
 * task. refreshViews then swaps the button visibility, and updateThumbnail either starts a load or
 * scales a finished bitmap into the thumbnail's inner area with rounded corners. The load listener
 * calls updateThumbnail again when a bitmap arrives, and onLayout does the same when the layout
 * changes. This matters because a thumbnail with no size yet gets no bitmap. onMeasure keeps the
 * cell at the aspect ratio of its minimum size dimensions. Child views are found in
 * onFinishInflate, so the setters need an inflated layout.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

    /**
     * View displaying either an add button, or a delete button and
     * thumbnail.
     */
    public class SendMessageAttachmentCell extends RelativeLayout
        {
        private ImageView thumbnail;
        private View addButton, deleteButton;
        private Uri imageUri;
        private ExifBitmapLoadTask imageLoader;
        private String contentDescription;
        /**
         * Attached to every loader this cell uses, whether started here or handed in through
         * setImage. A null bitmap leaves the thumbnail unchanged.
         */
        private final ExifBitmapLoadTask.OnBitmapLoadedListener bitmapLoadedListener =
                new ExifBitmapLoadTask.OnBitmapLoadedListener()
                    {
                    public void onBitmapLoaded(Bitmap b)
                        {
                        // Only refresh once a bitmap has been loaded
                        if (b != null)
                            {
                            updateThumbnail();
                            }
                        }
                    };

        /**
         * Fits the whole bitmap, scaled rather than cut, into the largest box within w by h that
         * has the bitmap's aspect ratio, then masks it with a rounded rectangle. For example,
         * w=100, h=100 and a 200x100 bitmap give os=2. Since ss=1 is not above os, h becomes
         * round(100/2)=50, and the result is 100x50.
         */
        public static Bitmap cropToRoundedBitmap(Bitmap bitmap, int w, int h, float radius)
            {
            double ss = (double) w / (double) h;
            double os = (double) bitmap.getWidth() / (double) bitmap.getHeight();

            if (ss > os)
            w = (int) Math.round(h * os);
            else
            h = (int) Math.round(w / os);

            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            Paint paint = new Paint();

            Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dest = new Rect(0, 0, w, h);

            paint.setAntiAlias(true);
            paint.setColor(0xFF424242);
            // The opaque rounded rectangle acts as the mask. With SRC_IN the bitmap is drawn only
            // where pixels already exist, so the corners stay transparent.
            canvas.drawRoundRect(new RectF(dest), radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, source, dest, paint);

            return b;
            }

        private void updateContentDescription()
            {
            // Update the content description depending on context
            if (hasImage())
                {
                thumbnail.setContentDescription(contentDescription);
                }
            else
                {
                thumbnail.setContentDescription(null);
                }
            }

        private void updateThumbnail()
            {
            // Update the thumbnail image
            Bitmap bitmap = null;

            // With no URI, or before the loader has a result, the bitmap stays null and the
            // thumbnail is cleared.
            if (hasImage())
                {
                // A URI set without a loader starts one here, and that loader's listener later
                // re-enters this method to draw the result.
                if (imageLoader == null)
                    {
                    startImageLoad();
                    }
                else if (!imageLoader.isCancelled() && imageLoader.isLoaded())
                    {
                    Bitmap result = imageLoader.getResultBitmap();
                    int inset = getResources().getDimensionPixelOffset(DimenRes.thumbnailInset);
                    // The bitmap fits inside the thumbnail minus the inset on each side, and the
                    // corner radius shrinks by the inset, never below 0; for example, radius 12
                    // and inset 4 give 8. Before layout the size is 0, so no bitmap is made.
                    int w = thumbnail.getWidth() - 2 * inset;
                    int h = thumbnail.getHeight() - 2 * inset;
                    float radius = getResources().getDimension(DimenRes.thumbnailCornerRadius);
                    float rr = Math.max(radius - inset, 0);
                    if (w > 0 && h > 0)
                        bitmap = cropToRoundedBitmap(result, w, h, rr);
                    }
                }
            thumbnail.setImageBitmap(bitmap);
            }

        private void refreshViews()
            {
            // Refresh the currently visible and enabled views
            updateThumbnail();
            deleteButton.setVisibility(hasImage() ? View.VISIBLE : View.GONE);
            addButton.setVisibility(hasImage() ? View.GONE : View.VISIBLE);
            }

        /**
         * Depends only on the URI, not on whether the bitmap has loaded.
         */
        public boolean hasImage()
            {
            return getImageUri() != null;
            }

        void startImageLoad()
            {
            // The minimum size dimensions are passed as the loader's size limits.
            int maxWidth = getContext().getResources().getDimensionPixelSize(DimenRes.thumbnailMinWidth);
            int maxHeight = getContext().getResources().getDimensionPixelSize(DimenRes.thumbnailMinHeight);
            imageLoader = new ExifBitmapLoadTask(getContext(), getImageUri(),
                    maxWidth, maxHeight, false);
            imageLoader.setListener(bitmapLoadedListener);
            imageLoader.execute();
            }


        /**
         * Set the image URI for this view. Pass null to revert to the
         * add button view.
         * @param uri The image URI, or null.
         * @param imageLoader Loader for the image, or null to start a new load.
         */
        public void setImage(Uri uri, ExifBitmapLoadTask imageLoader)
            {
            this.imageUri = uri;
            // A handed-in loader gets this cell's listener, so its result redraws this cell even
            // if it finishes later. With a null loader and a URI, refreshViews starts a new load.
            this.imageLoader = imageLoader;
            if (imageLoader != null)
                imageLoader.setListener(bitmapLoadedListener);

            refreshViews();
            updateContentDescription();
            }

 /**
         * Get the image loader task.
         * @return The image loader, or null if not available.
         */
        public ExifBitmapLoadTask getImageLoader() { return this.imageLoader; }

        /**
         * Get the image URI for this view. Null will be returned if
         * there is no image set.
         * @return The Uri of the attached image, or null.
         */
        public Uri getImageUri() { return imageUri; }

        /**
         * Both minimum sizes come from dimension resources and also set the aspect ratio that
         * onMeasure enforces.
         */
        protected int getSuggestedMinimumHeight()
            {
            return getContext().getResources().getDimensionPixelSize(
                    DimenRes.thumbnailMinHeight);
            }

        protected int getSuggestedMinimumWidth()
            {
            return getContext().getResources().getDimensionPixelSize(
                    DimenRes.thumbnailMinWidth);
            }

        @Override
        protected void onFinishInflate()
            {
            super.onFinishInflate();

            thumbnail = (ImageView) findViewById(ResourceIdsPrimary.attachmentThumbnail);
            addButton = findViewById(ResourceIdsPrimary.attachmentAddButton);
            deleteButton = findViewById(ResourceIdsPrimary.attachmentDeleteButton);

            refreshViews();
            }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
            {
            super.onLayout(changed, l, t, r, b);
            // Redraws only when the layout changed, because the thumbnail bitmap is built for the
            // thumbnail's current size.
            if (changed)
                updateThumbnail();
            }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
            int w;

            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int suggestedWidth = getSuggestedMinimumWidth();
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            // EXACTLY takes the given width, AT_MOST takes the smaller of the minimum width and
            // the limit, and any other mode takes the minimum width.
            switch (widthMode)
                {
                case MeasureSpec.EXACTLY:
                    w = measuredWidth;
                    break;

                case MeasureSpec.AT_MOST:
                    w = Math.min(suggestedWidth, measuredWidth);
                    break;

                default:
                case MeasureSpec.UNSPECIFIED:
                    w = suggestedWidth;
                    break;
                }

            int h;

            // The same three cases are applied to the height spec, reusing the width locals.
            measuredWidth = MeasureSpec.getSize(heightMeasureSpec);
            suggestedWidth = getSuggestedMinimumHeight();
            widthMode = MeasureSpec.getMode(heightMeasureSpec);

            switch (widthMode)
                {
                case MeasureSpec.EXACTLY:
                    h = measuredWidth;
                    break;

                case MeasureSpec.AT_MOST:
                    h = Math.min(suggestedWidth, measuredWidth);
                    break;

                default:
                case MeasureSpec.UNSPECIFIED:
                    h = suggestedWidth;
                    break;
                }

            // Now constrain to the aspect ratio
            double ar = (double) getSuggestedMinimumWidth() /
                    (double) getSuggestedMinimumHeight();
            // Height is set from the width and the minimum-size ratio, replacing the value chosen
            // above. For example, a 100x50 minimum gives ar=2, so w=200 gives h=100. Both values
            // are then passed on as EXACTLY.
            h = (int) (w / ar);

            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }

        /**
         * Set the click listener for the button which allows adding
         * this image.
         */
        public void setAddClickListener(final OnClickListener listener)
            {
            // Requires onFinishInflate to have run. The wrapped listener receives the cell itself,
            // not the inner button.
            addButton.setOnClickListener(new View.OnClickListener()
                    {
                    public void onClick(View view)
                        {
                        listener.onClick(SendMessageAttachmentCell.this);
                        }
                    });
            }

        public void setDeleteButtonContentDescription(String contentDescription)
            {
            deleteButton.setContentDescription(contentDescription);
            }

        /**
         * Set the delete button to clear the image
         */
        public void setDeleteClickListener(final OnClickListener listener)
            {
            // As with the add button, the listener receives the cell, so one listener can tell
            // several cells apart.
            deleteButton.setOnClickListener(new View.OnClickListener()
                    {
                    public void onClick(View view)
                        {
                        listener.onClick(SendMessageAttachmentCell.this);
                        }
                    });
            }

        /**
         * Content description for the thumbnail, applied while an image
         * is set.
         */
        public void setImageContentDescription(String contentDescription)
            {
            // Stored so that later setImage calls reapply it. It is shown only while hasImage is
            // true.
            this.contentDescription = contentDescription;
            updateContentDescription();
            }

        public SendMessageAttachmentCell(Context context, AttributeSet attrs)
            {
            this(context, attrs, 0);
            }

        public SendMessageAttachmentCell(Context context, AttributeSet attrs, int defStyleAttr)
            {
            super(context, attrs, defStyleAttr);
            }
        }
