package app.launch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AuthPluginInfo;
import app.categories.CategoryKeyed;
import app.transaction.CompoundKey;
import util.CollectionUtils;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.PermissionFragmentBase;
import se.evrivik.lib.mapfragment.SideMenuElement;
import se.evrivik.lib.mapfragment.ViewIds;

/**
 * Descriptor of a plugin as served in the plugin list:
 * <pre>
 * {"Plugintype": {"name": "INTERNAL|AUTH|EXTERNAL|WEB_APP"},
 *  "Pluginvalue": [{"Pluginoption": {"name": OPT}, "value": V}, ...],
 *  "id": ..., "guid": ..., "name": ..., "title": ..., ...}
 * </pre>
 * The options are handed to {@link #parseOptions(JSONArray)} of the subclass.
 * The page a plugin shows is asked for by {@link #createFragment(Bundle)}; the
 * "view_type" argument selects the main page (0), the settings page (1) or a
 * further page (2 and up). Subclasses override the hook that fits them.
 */
public class PluginInfo implements CategoryKeyed {
    private String json;
    private Uri baseUri;

    private String id;
    private String pluginId;
    private String pluginName;
    private String name;
    private String uri;
    private String title;
    private String subtitle;
    private String description;
    private String tag;
    private String category;
    private Uri iconUri;
    private Uri backgroundUri;
    private boolean isDefault;
    private boolean active;
    private boolean homeScreen;
    private boolean inMenu;
    private boolean enabled = true;
    private boolean fixed;
    private boolean defaultFavorite;
    private boolean hidden;
    private boolean shownInSettings = true;
    private boolean indicator;
    private List<AuthPluginInfo> launchConditions;
    private String version;
    private String summary;
    private int minVersion;
    private int maxVersion;
    private int order;
    private int rank;
    private boolean secure;
    private boolean mobile = true;
    private boolean global;
    private int bits;
    private int flags;
    private int color = Color.WHITE;

    private ImageRequest iconRequest;
    private ImageRequest backgroundRequest;

    public PluginInfo() {
    }

    public PluginInfo(JSONObject json, Uri baseUri) throws JSONException {
        this.json = json.toString();
        this.baseUri = baseUri;

        id = json.optString("id", null);
        pluginId = json.optString("plugin_id", id);
        pluginName = json.optString("plugin_name", pluginId);
        name = json.optString("name", null);
        uri = json.optString("guid", null);
        title = json.optString("title", name);
        subtitle = json.optString("subtitle", null);
        description = json.optString("description", null);
        tag = json.optString("tag", null);
        category = json.optString("category", null);
        iconUri = resolve(optUri(json, "icon"));
        backgroundUri = resolve(optUri(json, "background"));
        isDefault = json.optBoolean("default", false);
        active = json.optBoolean("active", false);
        homeScreen = json.optBoolean("home_screen", false);
        inMenu = json.optBoolean("in_menu", false);
        enabled = json.optBoolean("enabled", true);
        fixed = json.optBoolean("fixed", false);
        defaultFavorite = json.optBoolean("favorite", false);
        hidden = json.optBoolean("hidden", false);
        shownInSettings = json.optBoolean("in_settings", true);
        indicator = json.optBoolean("indicator", false);
        version = json.optString("version", null);
        summary = json.optString("summary", null);
        minVersion = json.optInt("min_version", 0);
        maxVersion = json.optInt("max_version", 0);
        order = json.optInt("order", 0);
        rank = json.optInt("rank", 0);
        secure = json.optBoolean("secure", false);
        mobile = json.optBoolean("mobile", true);
        global = json.optBoolean("global", false);
        bits = json.optInt("bits", 0);
        flags = json.optInt("flags", 0);
        String colorValue = json.optString("color", null);
        if (!TextUtils.isEmpty(colorValue) && !json.isNull("color")) {
            color = Color.parseColor(colorValue);
        }

        JSONArray conditions = json.optJSONArray("launch_conditions");
        if (conditions != null) {
            launchConditions = new ArrayList<>();
            for (int i = 0; i < conditions.length(); i++) {
                JSONObject c = conditions.getJSONObject(i);
                launchConditions.add(new AuthPluginInfo(c.getString("plugin_id"), c.optString("external_id", null)));
            }
        }

        JSONArray options = json.optJSONArray("Pluginvalue");
        parseOptions(options != null ? options : new JSONArray());
    }

    private Uri resolve(Uri u) {
        if (u == null || u.isAbsolute() || baseUri == null) {
            return u;
        }
        String base = baseUri.toString();
        String path = u.toString();
        if (path.startsWith("/")) {
            return Uri.parse(base).buildUpon().encodedPath(u.getEncodedPath()).encodedQuery(u.getEncodedQuery()).build();
        }
        return Uri.parse(base.endsWith("/") ? base + path : base + "/" + path);
    }

    /**
     * @return The URI stored under the key, or null if it is absent or empty.
     */
    public static Uri optUri(JSONObject json, String key) {
        String value = json.optString(key, null);
        if (TextUtils.isEmpty(value) || json.isNull(key)) {
            return null;
        }
        return Uri.parse(value);
    }

    /**
     * @return The lowest SDK version the plugin runs on.
     */
    public static int getMinSdkVersion() {
        return Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Reads the plugin type's options; subclasses take the options they know.
     */
    protected void parseOptions(JSONArray options) throws JSONException {
    }

    /**
     * Takes the values of the donor, a newer descriptor of the same plugin.
     *
     * @return True if any value changed.
     */
    public boolean mergeFrom(PluginInfo donor) {
        boolean changed = hasChanged(donor);
        json = donor.json;
        baseUri = donor.baseUri;
        pluginId = donor.pluginId;
        pluginName = donor.pluginName;
        name = donor.name;
        uri = donor.uri;
        title = donor.title;
        subtitle = donor.subtitle;
        description = donor.description;
        tag = donor.tag;
        category = donor.category;
        if (!CollectionUtils.areEqual(iconUri, donor.iconUri)) {
            iconUri = donor.iconUri;
            iconRequest = donor.iconRequest;
        }
        if (!CollectionUtils.areEqual(backgroundUri, donor.backgroundUri)) {
            backgroundUri = donor.backgroundUri;
            backgroundRequest = donor.backgroundRequest;
        }
        isDefault = donor.isDefault;
        active = donor.active;
        homeScreen = donor.homeScreen;
        inMenu = donor.inMenu;
        enabled = donor.enabled;
        fixed = donor.fixed;
        defaultFavorite = donor.defaultFavorite;
        hidden = donor.hidden;
        shownInSettings = donor.shownInSettings;
        indicator = donor.indicator;
        launchConditions = donor.launchConditions;
        version = donor.version;
        summary = donor.summary;
        minVersion = donor.minVersion;
        maxVersion = donor.maxVersion;
        order = donor.order;
        rank = donor.rank;
        secure = donor.secure;
        mobile = donor.mobile;
        global = donor.global;
        bits = donor.bits;
        flags = donor.flags;
        color = donor.color;
        return changed;
    }

    /**
     * @return True if the other descriptor of this plugin differs from this one.
     */
    public boolean hasChanged(PluginInfo other) {
        return !CollectionUtils.areEqual(json, other.json);
    }

    // Life cycle, called as the plugin list changes

    public void onAdded() {
        register();
    }

    public void onRemoved() {
        unregister();
    }

    public void register() {
        if (isEnabled()) {
            onEnabled();
        }
    }

    public void unregister() {
        if (isEnabled()) {
            onDisabled();
        }
    }

    public void onEnabled() {
        onActivate();
    }

    public void onDisabled() {
        onDeactivate();
    }

    public void onActivate() {
    }

    public void onDeactivate() {
    }

    // Pages

    /**
     * Creates the page selected by the "view_type" argument; the main page first hands the
     * arguments to applyBundle.
     */
    public BasePluginFragment createFragment(Bundle args) {
        int viewType = args != null ? args.getInt("view_type", 0) : 0;
        BasePluginFragment page = viewType == 0 ? applyBundle(args) : null;
        return page != null ? page : createFragment(viewType);
    }

    /**
     * Creates the page of the view type: 0 main page, 1 settings page, else a further page.
     */
    public BasePluginFragment createFragment(int viewType) {
        if (viewType == 0) {
            return createFragment();
        } else if (viewType == 1) {
            return getSettingsFragment();
        }
        return getPageForStep(viewType);
    }

    /** Main page. */
    public BasePluginFragment createFragment() {
        return getPage();
    }

    public BasePluginFragment getPage() {
        return createPage();
    }

    public BasePluginFragment createPage() {
        return createMainFragment();
    }

    public BasePluginFragment createMainFragment() {
        return createEmptyState();
    }

    public BasePluginFragment createEmptyState() {
        return createSettings();
    }

    public BasePluginFragment createSettings() {
        return createPanel();
    }

    public BasePluginFragment createPanel() {
        return createPermissionFragment();
    }

    public PermissionFragmentBase createPermissionFragment() {
        return null;
    }

    /** Settings page. */
    public BasePluginFragment getSettingsFragment() {
        return createSettingsFragment();
    }

    public BasePluginFragment createSettingsFragment() {
        return null;
    }

    /** Further pages (view type 2 and up). */
    public BasePluginFragment getPageForStep(int step) {
        return createViewForType(step);
    }

    public BasePluginFragment createViewForType(int viewType) {
        return createActionFragment(viewType);
    }

    public BasePluginFragment createActionFragment(int userAction) {
        return buildFragment(userAction);
    }

    public BasePluginFragment buildFragment(int fragmentResId) {
        return null;
    }

    /**
     * Takes launch arguments that configure the plugin itself.
     *
     * @return The page to show, or null.
     */
    public BasePluginFragment applyBundle(Bundle args) {
        return null;
    }

    /**
     * @return Intents of the activities that show the plugin when it has no page.
     */
    public List<Intent> getActivityIntents(Context context) {
        return null;
    }

    public boolean hasSettings() {
        return false;
    }

    public boolean isExternal() {
        return false;
    }

    public boolean isRemovable() {
        return !fixed;
    }

    public boolean isUserRequestable() {
        return !hidden;
    }

    public boolean hasMenu() {
        return false;
    }

    // Values

    public String getJson() {
        return json;
    }

    public String getId() {
        return id;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    /** The plugin's guid, the reference deep links and push messages use. */
    public String getGuid() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getTag() {
        return tag;
    }

    public String getCategory() {
        return category;
    }

    /** The category, matched by app.categories.CategoryFilter. */
    @Override
    public String getKey() {
        return getCategory();
    }

    public boolean hasCategory() {
        return !TextUtils.isEmpty(category);
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public Uri getBackgroundUri() {
        return backgroundUri;
    }

    public ImageRequest getIconRequest() {
        return iconRequest;
    }

    public void setIconRequest(ImageRequest iconRequest) {
        this.iconRequest = iconRequest;
    }

    public ImageRequest getBackgroundRequest() {
        return backgroundRequest;
    }

    public void setBackgroundRequest(ImageRequest backgroundRequest) {
        this.backgroundRequest = backgroundRequest;
    }

    /** The background image request. */
    public ImageRequest getImageRequest() {
        return backgroundRequest;
    }

    /** Key of the transactions made for this plugin. */
    public CompoundKey getCompoundKey() {
        return pluginId != null ? CompoundKey.of("plugin", pluginId) : null;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHomeScreen() {
        return homeScreen;
    }

    public boolean isInMenu() {
        return inMenu;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isDefaultFavorite() {
        return defaultFavorite;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isShownInSettings() {
        return shownInSettings;
    }

    public boolean hasIndicator() {
        return indicator;
    }

    public String getVersion() {
        return version;
    }

    public String getSummary() {
        return summary;
    }

    public String getIconUrl() {
        return iconUri != null ? iconUri.toString() : null;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public int getOrder() {
        return order;
    }

    public int getRank() {
        return rank;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isMobile() {
        return mobile;
    }

    public boolean isGlobal() {
        return global;
    }

    public int getBits() {
        return bits;
    }

    public int getFlags() {
        return flags;
    }

    /** The tile colour of the plugin's screens ("#RRGGBB" in the descriptor), white if none is given. */
    public int getColor() {
        return color;
    }

    /** Hash of the served descriptor. */
    public int getHash() {
        return json != null ? json.hashCode() : 0;
    }

    /** The authentication plugins that must be passed before launch, or null. */
    public List<AuthPluginInfo> getLaunchConditions() {
        return launchConditions;
    }

    /**
     * @return The side of a menu image: the medium image size, kept within the icon size
     * and the big image size.
     */
    public static float calculateSize(float iconSize, float bigSize, float spacing,
                                      float mediumIconSize, float mediumImageSize, float mediumMargin) {
        return Math.max(iconSize, Math.min(bigSize, mediumImageSize));
    }

    /**
     * Shows the icon and background image views of a menu element as asked, with the
     * given padding around the icon, in an image container of the given size.
     */
    public void bindView(SideMenuElement element, boolean showIcon, boolean showBackground, float padding, float imageSize) {
        View icon = element.getIconImageView();
        View background = element.getBackgroundImageView();
        if (icon != null) {
            icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
            int p = Math.round(padding);
            icon.setPadding(p, p, p, p);
        }
        if (background != null) {
            background.setVisibility(showBackground ? View.VISIBLE : View.GONE);
        }
        View container = icon != null ? (View) icon.getParent() : null;
        if (container != null && container != element) {
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            if (lp != null) {
                lp.width = Math.round(imageSize);
                lp.height = Math.round(imageSize);
                container.setLayoutParams(lp);
            }
            container.setVisibility(showIcon || showBackground ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @return The height of the image cell of a grid or list item: the image with the
     * item's top and bottom padding.
     */
    public static float computeVerticalPadding(float imageSize, float imagePadding, float textMargin,
                                               float paddingTop, float paddingBottom, float paddingEnd) {
        return imageSize + paddingTop + paddingBottom;
    }

    /**
     * @return The inset of the icon under a badge: the part of the badge circle (with its
     * stroke and margin) that is not moved off the icon by the larger of its offsets.
     */
    public static float computeInsetSize(float margin, float padding, float radius,
                                         float offsetX, float offsetY, float stroke) {
        return Math.max(0f, margin + radius + stroke - Math.max(offsetX, offsetY));
    }

    /**
     * Shows the icon (primary_image) and background (secondary_image) of a grid or list
     * item as asked, with the given margin around the image cell; the item is kept at
     * least as high as the image cell.
     */
    public void applyImageLayout(View itemView, boolean showIcon, boolean showBackground, float margin, float height) {
        applyImages(itemView, ViewIds.primary_image, ViewIds.secondary_image, showIcon, showBackground,
                -1, -1, -1, Math.round(margin));
        itemView.setMinimumHeight(Math.round(height));
    }

    /**
     * Shows the favourite and discard icons of a pick-favourites row as asked, in an
     * icon cell of the given size, the favourite icon inset by the badge.
     */
    public void applyIconStyle(View itemView, boolean showFavorite, boolean showDiscard, float iconSize, float insetSize) {
        applyImages(itemView, ViewIds.favoriteIcon, ViewIds.discardIcon, showFavorite, showDiscard,
                Math.round(iconSize), Math.round(iconSize), Math.round(insetSize), -1);
    }

    /** Shows the favourite (i21) and discarded (i22) icons of a plugin menu row in a cell of the given size. */
    public void applyItemLayout(View itemView, boolean showFavorite, boolean showDiscarded, float height, float width) {
        applyImages(itemView, ViewIds.i21, ViewIds.i22, showFavorite, showDiscarded,
                Math.round(width), Math.round(height), -1, -1);
    }

    /** Sizes (values below 0 are left as they are) and shows the two images of an item and their cell. */
    private static void applyImages(View itemView, int iconId, int backgroundId, boolean showIcon, boolean showBackground,
                                    int width, int height, int iconPadding, int margin) {
        View icon = itemView.findViewById(iconId);
        View background = itemView.findViewById(backgroundId);
        for (View image : new View[] {icon, background}) {
            if (image == null) {
                continue;
            }
            image.setVisibility((image == icon ? showIcon : showBackground) ? View.VISIBLE : View.INVISIBLE);
            if (image == icon && iconPadding >= 0) {
                image.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            }
            ViewGroup.LayoutParams imageLp = image.getLayoutParams();
            if (imageLp != null && (width >= 0 || height >= 0)) {
                if (width >= 0) imageLp.width = width;
                if (height >= 0) imageLp.height = height;
                image.setLayoutParams(imageLp);
            }
        }
        View cell = icon != null ? (View) icon.getParent() : itemView;
        ViewGroup.LayoutParams lp = cell.getLayoutParams();
        if (lp != null) {
            if (width >= 0) lp.width = width;
            if (height >= 0) lp.height = height;
            if (margin >= 0 && lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(margin, margin, margin, margin);
            }
            cell.setLayoutParams(lp);
        }
        cell.setVisibility(showIcon || showBackground ? View.VISIBLE : View.GONE);
    }

    /**
     * @return The insets of a tile background (start, top, end, bottom): the start and end
     * paddings, and the top and bottom paddings each with their margin.
     */
    public static int[] createShape(float paddingStart, float paddingTop, float marginTop,
                                    float paddingBottom, float paddingEnd, float marginBottom) {
        return new int[] {Math.round(paddingStart), Math.round(paddingTop + marginTop),
                Math.round(paddingEnd), Math.round(paddingBottom + marginBottom)};
    }

    /**
     * Gives the view a tile background: a shape filled with the colour, with the given
     * corner radius if rounded, a one pixel border of the border colour, set in by the insets.
     */
    public static void applyBackground(View view, int[] insets, boolean rounded, int color,
                                       float radius, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(rounded ? radius : 0f);
        shape.setStroke(1, borderColor);
        view.setBackground(new InsetDrawable(shape, insets[0], insets[1], insets[2], insets[3]));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + pluginId + ")";
    }
}
