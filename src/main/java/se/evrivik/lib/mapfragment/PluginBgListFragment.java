/*
 * Shows plugins as a list of images that all keep one aspect ratio, taken from the fragment's
 * plugin when it is created. The adapter passes that ratio to each row's PluginBgImageView while
 * binding, and the view then derives its height from its width. selectItem maps an image request
 * back to a row position and updates that position only when isPositionVisible reports it as
 * visible.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.launch.ImageRequest;
import app.launch.PluginInfo;
import se.evrivik.lib.mfr.plugin.PluginBgListPlugin;

/**
 * List fragment showing plugins as background images kept at the plugin's aspect ratio.
 */
public class PluginBgListFragment<T extends PluginBgListPlugin>
        extends PluginListFragment<T> {

    /**
     * Width divided by height. It stays 1, which gives square images, when getPlugin returns null,
     * and it is applied to every image view on bind.
     */
    private double aspectRatio = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginBgListPlugin plugin = getPlugin();
        if (plugin != null) {
            aspectRatio = plugin.getAspect();
        }
    }

    @Override
    protected PluginCollectionFragment.PluginAdapter createAdapter() {
        return new BgListAdapter(getActivity(), ResourceIdsTertiary.pluginBgListItem);
    }

    /**
     * Returns the layout used by this fragment.
     */
    @Override
    protected int getLayoutRes() {
        return ResourceIdsTertiary.pluginBgListLayout;
    }

    @Override
    protected void selectItem(ImageRequest item) {
        // The position is -1 when no item holds this exact request object.
        int pos = ((BgListAdapter) adapter).findPositionOf(item);

        if (PluginCollectionFragment.isPositionVisible(pos, itemsView)) {
            PluginCollectionFragment.updatePosition(pos, itemsView);
        }
    }

    public class BgListAdapter
            extends PluginCollectionFragment.PluginAdapter {

        public BgListAdapter(Context context, int listId) {
            super(context, listId, ResourceIdsPrimary.pluginTitle);
        }

        @Override
        protected PluginCollectionFragment.PluginAdapter.ViewHolder createViewHolder(View view, int position) {
            return new BgViewHolder(view, position);
        }

        @Override
        protected void bindViewHolder(PluginCollectionFragment.PluginAdapter.ViewHolder holder, int position,
                                      PluginInfo item) {
            super.bindViewHolder(holder, position, item);
            // Holders of any other type get only the base binding and no image.
            if (holder instanceof BgViewHolder == false) {
                return;
            }
            PluginBgImageView imageView = ((BgViewHolder) holder).imageView;

            imageView.setAspectRatio(aspectRatio);
            imageView.setContentDescription(item.getDescription());
            loadImage(item, imageView);
            // The value 2 is View.IMPORTANT_FOR_ACCESSIBILITY_NO, which marks the image view as
            // not important for accessibility even though a content description was set just
            // above.
            androidx.core.view.ViewCompat.setImportantForAccessibility(imageView, 2);
        }

        public int findPositionOf(ImageRequest request) {
            // This is a linear scan that compares requests by reference, not with equals, so an
            // equal but distinct request is not found.
            for (int i = 0; i < getCount(); i++) {
                if (((PluginInfo) getItem(i)).getImageRequest() == request) {
                    return i;
                }
            }
            return -1;
        }
    }

    public static class BgViewHolder
            extends PluginListFragment.ListViewHolder {

        public final PluginBgImageView imageView;

        public BgViewHolder(View convertView, int position) {
            super(convertView, position);
            imageView = (PluginBgImageView) convertView.findViewById(ResourceIdsPrimary.pluginBgImage);
        }
    }

    public static class PluginBgImageView
            extends AppCompatImageView {

        private double aspectRatio = 1;

        public PluginBgImageView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public PluginBgImageView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            int iw = getSuggestedMinimumWidth();

            // With EXACTLY the given size is kept, AT_MOST caps it at the suggested minimum width,
            // and UNSPECIFIED uses that minimum width directly.
            switch (View.MeasureSpec.getMode(widthMeasureSpec)) {
                case View.MeasureSpec.AT_MOST:
                    w = Math.min(iw, w);
                    break;
                case View.MeasureSpec.UNSPECIFIED:
                    w = iw;
                    break;
            }
            // For example, a width of 300 with a ratio of 1.5 rounds to a height of 200.
            int h = (int) Math.round(w / aspectRatio);
            // Both sizes are passed as EXACTLY so the base measurement keeps the computed width
            // and height.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        }

        /**
         * The new ratio is only read on the next onMeasure pass.
         */
        public void setAspectRatio(double ratio) {
            aspectRatio = ratio;
        }
    }

}
