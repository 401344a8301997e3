/*
 * Builds the rows of a side menu list: header rows and one clickable row per plugin, held in a
 * list that a private adapter hands straight back as the list's views. Plugin rows may get an icon
 * and a background image. The two shared image targets are added as interceptors on each plugin's
 * requests, and when any request finishes loading, every row using that request is rebound. Clicks
 * on a plugin row go to the caller's listener with the row and its plugin, and clear detaches the
 * targets from the requests before dropping the rows.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

import app.launch.ImageRequest;
import app.launch.PluginInfo;
import app.transaction.Transaction;

/**
 * Builds the side menu elements and binds their icon and background images.
 */
public class SideMenuBuilder {

    /**
     * Receives clicks on plugin rows only, because header rows get no click handler.
     */
    public interface ItemClickListener {
        void onItemClick(SideMenuElement element, PluginInfo plugin) ;
    }

    private final Context context;
    private final ListView listView;
    private final ElementAdapter adapter;
    private final ItemClickListener listener;
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    /**
     * Raw list of SideMenuElement rows, given to the adapter as its backing list, so changes here
     * show up after notifyDataSetChanged.
     */
    private final ArrayList items = new ArrayList<>();
    private ImageRequest.ImageTarget backgroundBinding;
    private ImageRequest.ImageTarget iconBinding;

    public SideMenuBuilder(Context context, ListView listView, ItemClickListener listener) {
        this.context = context;
        this.listView = listView;
        this.listener = listener;
        this.clickListener = new ClickHandler();
        this.inflater = LayoutInflater.from( context );
        this.adapter = new ElementAdapter();
        listView.setAdapter(this.adapter );
        listView.setItemsCanFocus(true);
        listView.setFocusable(false);

        // One listener serves both targets; refreshBindings works out which rows the loaded
        // request belongs to.
        ImageRequest.ImageListener imageListener = new ImageRequest.ImageListener() {
            @Override
            public void onLoaded(ImageRequest request, ImageRequest.ImageData data) {
                refreshBindings( request );
            }
        };
        this.iconBinding = new ImageRequest.ImageTarget(
                0,
                R.drawable.mfr__launch_menu_icon_placeholder,
                R.drawable.mfr__launch_menu_icon_fallback,
                imageListener
        );
        this.backgroundBinding = new ImageRequest.ImageTarget(
                0,
                0,
                R.drawable.mfr__launch_menu_background_fallback,
                imageListener
        );
    }

    /**
     * Rebinds the image of every element whose icon or background request is the loaded one.
     */
    private void refreshBindings(ImageRequest request) {
        // Requests are matched by reference. Because of the else-if, a request used as both icon
        // and background of one plugin only rebinds the icon.
        for (Object o : this.items) {
            SideMenuElement item = (SideMenuElement) o;
            if(item.getTag() instanceof PluginInfo) {
                PluginInfo plugin = (PluginInfo) item.getTag();
                if( plugin.getIconRequest() == request ) {
                    this.iconBinding.bind( request, item.getIconImageView() );
                }else if( plugin.getBackgroundRequest() == request) {
                    this.backgroundBinding.bind( request, item.getBackgroundImageView() );
                }
            }
        }
    }

    /**
     * Each add refreshes the adapter, so adding n rows triggers n notifications.
     */
    public void addElement(SideMenuElement element) {
        this.items.add( element );
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The detaching has to run before the rows are dropped, since the plugins are reached only
     * through the rows' tags; otherwise the shared targets would stay in the requests' interceptor
     * lists.
     */
    public void clear() {
        // remove the image bindings from the requests of the items
        for (Object o : this.items) {
            SideMenuElement item = (SideMenuElement) o;
            if (item.getTag() instanceof PluginInfo) {
                PluginInfo plugin = (PluginInfo) item.getTag();

                Transaction request = plugin.getIconRequest();
                if (request != null) {
                    request.getInterceptors().remove( this.iconBinding );
                }

                request = plugin.getBackgroundRequest();
                if (request != null) {
                    request.getInterceptors().remove( this.backgroundBinding );
                }
            }
        }
        this.items.clear();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Factory method to create a header element in the side menu using a string id.
     */
    public SideMenuElement createHeader(int key) {
        return createHeaderText( this.context.getString(key));
    }

    /**
     * Factory method to create a header element in the side menu from a plain string.
     */
    public SideMenuElement createHeaderText(String text) {

        // Header rows are disabled and not focusable for keys, but screen readers can still focus
        // them and announce them as headings.
        SideMenuElement element = (SideMenuElement)this.inflater.inflate(
                R.layout.mfr__launch_menu_header_item, this.listView, false);
        element.setFocusable(false);
        ViewCompat.setScreenReaderFocusable(element, true);
        ViewCompat.setAccessibilityHeading(element, true);
        element.setEnabled(false);
        element.setText(text);
        return element;
    }

    /**
     * Factory method to create an element for a plug-in where an icon and background image can be
     * rendered.
     */
    public SideMenuElement createItem(PluginInfo plugin) {

        // Plugin rows take key focus, carry the plugin as their tag for the click handler and
        // refreshBindings, and share one click listener.
        SideMenuElement element = (SideMenuElement)this.inflater.inflate(
                R.layout.mfr__launch_menu_item, this.listView, false);
        element.setFocusable(true);
        ViewCompat.setScreenReaderFocusable(element, true);
        element.setText( plugin.getTitle() );
        element.setTag( plugin );
        element.setOnClickListener(this.clickListener);

        // Assumes the application object is an MfrApplication; any other type makes the cast fail.
        MfrApplication app = (MfrApplication)element.getContext().getApplicationContext();
        float padding = element.getResources().getDimension(R.dimen.mfr__launch_menu_image_padding);
        float imageSearchSize = element.getResources().getDimension(R.dimen.mfr__launch_menu_image_icon_size);
        float imageExtraSize = element.getResources().getDimension(R.dimen.mfr__launch_menu_image_big_size);
        float imageSpacing = element.getResources().getDimension(R.dimen.mfr__launch_menu_image_spacing);
        float iconSize = element.getResources().getDimension(R.dimen.mfr__launch_menu_image_medium_icon_size);
        float iconImageSize = element.getResources().getDimension(R.dimen.mfr__launch_menu_image_medium_image_size);
        float iconMargin = element.getResources().getDimension(R.dimen.mfr__launch_menu_image_medium_margin);
        // The seven dimensions feed PluginInfo.calculateSize, and its result goes to bindView
        // together with the padding and the two app flags.
        float imageSize = PluginInfo.calculateSize( imageSearchSize, imageExtraSize, imageSpacing, iconSize, iconImageSize, iconMargin);
        plugin.bindView( element, app.usesCookieSync(), app.usesExtraStorage(), padding,  imageSize );

        // The icon target is attached only when usesCookieSync is on, and bind still runs with a
        // null request when the plugin has none.
        if( app.usesCookieSync() ) {
            ImageRequest imageRequest = plugin.getIconRequest();
            if (imageRequest != null) {
                imageRequest.getInterceptors().add(this.iconBinding);
            }
            this.iconBinding.bind(imageRequest, element.getIconImageView());
        }

        // Same pattern for the background, gated by usesExtraStorage.
        if( app.usesExtraStorage() ) {
            ImageRequest imageRequest = plugin.getBackgroundRequest();
            if (imageRequest != null) {
                imageRequest.getInterceptors().add(this.backgroundBinding);
            }
            this.backgroundBinding.bind(imageRequest, element.getBackgroundImageView());
        }

        // Both images are marked not important for accessibility, so screen readers skip them.
        ViewCompat.setImportantForAccessibility(element.getBackgroundImageView(), View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(element.getIconImageView(), View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return element;
    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The checks keep the casts from failing if this listener ends up on a view that is
            // not a plugin row.
            Object tag = v.getTag();
            if( tag instanceof PluginInfo && v instanceof SideMenuElement ) {
                listener.onItemClick( (SideMenuElement)v, (PluginInfo)tag );
            }
        }
    }

    /**
     * Adapter that returns the stored elements as the views of the list.
     */
    private class ElementAdapter extends ArrayAdapter<SideMenuElement> {

        ElementAdapter() {
            super( SideMenuBuilder.this.context, R.layout.mfr__launch_menu_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and each position returns its stored element, so rows are
            // never recycled and the layout id passed to the super constructor is not inflated
            // here.
            return (SideMenuElement)items.get(position);
        }

    }
}
