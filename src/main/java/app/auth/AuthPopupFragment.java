/*
 * Shows a popup list that offers the auth plugin's login action. onCreate builds the single login
 * option, or pops back when no plugin is available. onViewCreated binds the options to the list
 * through OptionAdapter, whose click listener records a statistics event and launches the plugin
 * with login arguments. The adapter fills each row with a title, a shaped background and an icon,
 * and hides the row's second image and chevron.
 */
package app.auth;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

import app.launch.PluginInfo;
import app.statistics.StatsEvents;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.R;
import se.evrivik.lib.mfr.plugin.MfrAuthPlugin;

/**
 * Fragment showing a popup with an option allowing the user to login.
 */

public class AuthPopupFragment extends BasePluginFragment<MfrAuthPlugin> {

    /**
     * Data for one popup row: the icon and the title the adapter puts into the row views.
     */
    private static class OptionItem {
        private Drawable icon;
        private String title;
    }

    private static class OptionAdapter extends ArrayAdapter<OptionItem> {

        private final View.OnClickListener clickListener;

        public OptionAdapter(Context context, int layoutResId, ArrayList<OptionItem> items, View.OnClickListener clickListener) {
            // R.id.option_title tells ArrayAdapter which TextView to fill with the item's
            // toString(). OptionItem has no toString of its own, so getView overwrites that text
            // with item.title.
            super(context, layoutResId, R.id.option_title, items);
            this.clickListener = clickListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // The same listener goes on every row view, so a click on any row launches the login.
            view.setOnClickListener(clickListener);

            OptionItem item = getItem(position);

            TextView textView = (TextView) view.findViewById(R.id.option_title);
            // Each view lookup is null-checked, so a row layout without that view is simply
            // skipped.
            if (textView != null) {
                textView.setText(item.title);
            }

            View background = view.findViewById(R.id.option_container);
            if (background != null) {
                Context context = view.getContext();
                int borderColor = context.getResources().getColor(R.color.background_base);
                float strokeWidth = context.getResources().getDimension(R.dimen.background_base_stroke_width_on_white);
                float roundedCornerRadius;
                float roundedCornerRadiusRight;
                float blurRadiusInner;
                float blurRadiusOuter;
                float roundedCornersLeft;
                float roundedCornersRight;

                // Six dimensions are passed to createShape in the order read here: the two corner
                // radii, the two popup blur radii, then the two selected-corner values.
                roundedCornerRadius = context.getResources().getDimension(R.dimen.popup_left_corner_radius);
                roundedCornerRadiusRight = context.getResources().getDimension(R.dimen.popup_right_corner_radius);
                roundedCornersLeft = context.getResources().getDimension(R.dimen.selected_corner_shape_outer_blur_radius_inner);
                roundedCornersRight = context.getResources().getDimension(R.dimen.selected_corner_shape_outer_blur_radius_outer);
                blurRadiusInner = context.getResources().getDimension(R.dimen.popup_blur_radius_inner);
                blurRadiusOuter = context.getResources().getDimension(R.dimen.popup_blur_radius_outer);

                PluginInfo.applyBackground(background, PluginInfo.createShape(roundedCornerRadius, roundedCornerRadiusRight, blurRadiusInner, blurRadiusOuter,
                                    roundedCornersLeft, roundedCornersRight), true, borderColor, strokeWidth, -1);
            }

            ImageView iv = (ImageView) view.findViewById(R.id.option_image);
            if (iv != null) {
                // The icon comes straight from the item and may be null if the item has no icon.
                iv.setImageDrawable(item.icon);
                // Don't want talkback reading the drawable description
                ViewCompat.setImportantForAccessibility(iv, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            // The shared row layout may hold a second image and a chevron, which this popup does
            // not use.
            iv = (ImageView)view.findViewById(R.id.option_image2);
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }

            iv = (ImageView)view.findViewById(R.id.feed_popup_chevron);
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Filled in onCreate and handed to the adapter in onViewCreated, which Android calls after
     * onCreate.
     */
    private final ArrayList<OptionItem> items = new ArrayList<OptionItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MfrAuthPlugin plugin = getPlugin();
        // Without a plugin the fragment leaves the back stack, and items stays empty.
        if (plugin == null) {
            popToBackStackTag();
        } else {
            // Clearing first keeps a repeated onCreate from adding a second login row.
            items.clear();

            OptionItem loginItem = new OptionItem();
            loginItem.title = getString(R.string.action_login);
            loginItem.icon = getResources().getDrawable(R.drawable.open_icon);

            items.add(loginItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        view = inflater.inflate(R.layout.auth_popup_feed_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView optionsView = (ListView) view.findViewById(R.id.options_list);

        OptionAdapter adapter = new OptionAdapter(view.getContext(), R.layout.auth_popup_option_item, items, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getPlugin() is read again at click time. The event is tagged with the
                // "login_popup" source before the plugin is launched through the application's
                // data store.
                StatsEvents.sendStartPlugin(getPlugin().getPluginName(), "login_popup");

                MfrApplication.getInstance().getDataStore().launch(getPlugin(), AuthManager.loginArgs());
            }
        });
        optionsView.setAdapter(adapter);
        // Rows carry their own click listeners, so they must be able to take focus.
        optionsView.setItemsCanFocus(true);
    }
}
