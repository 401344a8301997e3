/*
 * Shows the plugin's enabled login methods as tappable rows and launches the plugin with arguments
 * that turn off the other method. Options are built once in onCreate from the plugin's flags.
 * LoginOptionAdapter tags each row with its LoginOption, and one shared click listener reads that
 * tag back to choose the arguments. With no plugin the fragment pops back and offers nothing.
 */
package app.auth.login;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;

import app.auth.login.Credentials.LoginType;
import se.evrivik.lib.cgi.pfu.PfuAuthPlugin;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import app.statistics.StatsEvents;
import app.launch.PluginInfo;

/**
 * Fragment presenting the user with different login options.
 */
public class LoginOptionsFragment extends BasePluginFragment<PfuAuthPlugin> {
    /**
     * Filled in onCreate and handed to the adapter in onViewCreated, so the list order is the row
     * order: BankID first when both are enabled.
     */
    private final ArrayList<LoginOption> loginOptions = new ArrayList<>();
    //=============================================================================================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PfuAuthPlugin plugin = getPlugin();

        // Without a plugin there are no options to offer.
        if (plugin == null) {
            // Returns early, leaving the option list empty.
            popToBackStackTag();
            return;
        }

        // Offer BankID login if the plugin enables it.
        loginOptions.clear();
        if (plugin.isBankIdEnabled()) {
            LoginOption rec = new LoginOption();
            // The plugin's test flag chooses BankIdTest over BankId.
            rec.type = (plugin.isTest() ? LoginType.BankIdTest : LoginType.BankId);
            rec.label = getString(StringRes.bankid_option);
            rec.icon = getResources().getDrawable(DrawableRes.bankid_icon);
            loginOptions.add(rec);
        }

        // Offer user/password login if the plugin enables it.
        if (plugin.isUserPwdEnabled()) {
            LoginOption rec = new LoginOption();
            rec.type = LoginType.UserPassword;
            rec.label = getString(StringRes.user_password_option);
            rec.icon = getResources().getDrawable(DrawableRes.user_password_icon);
            loginOptions.add(rec);
        }
    }
    //=============================================================================================

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.login_options_fragment, container, false);
    }
    //=============================================================================================

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = view.findViewById(IdRes.login_options_list);
        final LoginOptionAdapter adapter;

        adapter = new LoginOptionAdapter(view.getContext(), LayoutRes.login_option_item, loginOptions);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row's tag, set in getView, identifies the option.
                LoginOption option = adapter.getOptionAt(v);

                // Restrict the login fragment to the chosen login type.
                Bundle args = new Bundle();

                // Only the other method is switched off; LoginFragment reads these keys in
                // onCreate, so choosing BankID leaves bankid_enabled at the plugin value and
                // userpwd_enabled false, which also hides its type selector.
                switch (option.type) {
                    case BankId:
                    case BankIdTest:
                        args.putBoolean("userpwd_enabled", false);
                        break;
                    case UserPassword:
                        args.putBoolean("bankid_enabled", false);
                        break;
                }
                // Logs a plugin start with the "login_popup" source before launching.
                StatsEvents.sendStartPlugin(getPlugin().getPluginId(), "login_popup");
                MfrApplication.getInstance().getDataStore().launch(getPlugin(), args);
            }
        });
        listView.setAdapter(adapter);
        // Lets focus reach the row views, which carry their own click listeners instead of using
        // the list's item clicks.
        listView.setItemsCanFocus(true);
    }
    //=============================================================================================

    private static class LoginOption {
        /**
         * Plain holder for one row: its method, label and icon.
         */
        private LoginType type;
        private String label;
        private Drawable icon;
    }
    //=============================================================================================


    private static class LoginOptionAdapter extends ArrayAdapter {
        /**
         * One listener shared by every row; rows are told apart by their tags.
         */
        private View.OnClickListener clickListener;

        public LoginOptionAdapter(@NonNull Context context, int resource, @NonNull ArrayList<LoginOption> objects) {
            // option_title is the text view ArrayAdapter fills from the item's toString; getView
            // then replaces that text with the label.
            super(context, resource, IdRes.option_title, objects);
        }

        public LoginOption getOptionAt(@Nullable View view) {
            // Returns null for a null view or one without a LoginOption tag.
            if ((view != null) && (view.getTag() instanceof LoginOption))
                return (LoginOption) view.getTag();
            return null;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Tag and listener are set on every call because convertView may be a recycled row
            // that belonged to another option.
            View root = super.getView(position, convertView, parent);
            LoginOption rec = (LoginOption) getItem(position);
            root.setTag(rec);
            root.setOnClickListener(clickListener);

            TextView titleView = root.findViewById(IdRes.option_title);
            if (titleView != null)
                titleView.setText(rec.label);

            View removeButton2 = root.findViewById(IdRes.option_background);
            if (removeButton2 != null) {
                Context context = root.getContext();
                Resources res = context.getResources();
                // The rounded background shape is built from dimension and color resources, with a
                // white fill and a ripple color.
                int ripple =      res.getColor(ColorRes.option_ripple);
                float radius =    res.getDimension(DimenRes.option_radius);
                float padding =   res.getDimension(DimenRes.option_shape_left);
                float iconId =    res.getDimension(DimenRes.option_shape_top);
                float offset1 =   res.getDimension(DimenRes.option_shape_right);
                float offset2 =   res.getDimension(DimenRes.option_shape_bottom);
                float size =      res.getDimension(DimenRes.option_shape_size);
                float listOffset =res.getDimension(DimenRes.option_shape_offset);

                PluginInfo.applyBackground(removeButton2,
                        PluginInfo.createShape(padding, iconId, offset1, offset2, size, listOffset),
                        true, ripple, radius, Color.WHITE);
            }

            ImageView iconView = root.findViewById(IdRes.option_icon);
            if (iconView != null) {
                iconView.setImageDrawable(rec.icon);
                // The icon is decorative for accessibility, since the title already names the
                // option.
                ViewCompat.setImportantForAccessibility(iconView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            // The end and extra icons of the shared item layout are hidden for these rows.
            ImageView iconButton = root.findViewById(IdRes.option_end_icon);
            if (iconButton != null)
                iconButton.setVisibility(View.GONE);
            iconButton = root.findViewById(IdRes.option_extra_icon);
            if (iconButton != null)
                iconButton.setVisibility(View.GONE);
            return root;
        }
    }
    //=============================================================================================
}
