/*
 * Shows a browsable tree of categories and lets the user drill into categories that have children
 * or launch a plugin for a leaf. onCreate takes the category name and launch URI template from the
 * arguments or else from the plugin, then builds the loader and the category URI. onCreateView
 * wires the list and restores the navigation stack, and onStart calls refresh, which shows the
 * loader's current data and then requests a load whose callback redraws the list. categoryStack
 * holds the names of the categories entered; its top picks the node that showCategories displays,
 * and isChecked pops it to step back.
 */
package app.categories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import util.CollectionUtils;
import logging.Logger2;
import app.http.DataLoader;
import app.http.GroupListListener;
import app.http.LoaderListener;
import app.http.RequestInterceptor;
import app.launch.PluginInfo;
import app.statistics.StatsEvents;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.CompanyHeaderConnection;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.NavigationHandler;
import se.evrivik.lib.mapfragment.PluginManager;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.CategoriesPlugin;

/**
 * A fragment representing a list of Items.
 */
public class CategoriesFragment extends BasePluginFragment<CategoriesPlugin> {

    /**
     * Names of the categories the user has entered, innermost on top. When it is empty, the first
     * top-level category is shown. It is saved to and restored from instance state as a string
     * list.
     */
    private final Stack categoryStack = new Stack();

    private MfrApplication pluginHost;
    private CompanyHeaderConnection pluginManager;
    private Uri categoryUri;

    private DataLoader categoryLoader;

    private TextView titleView;
    private ListView listView;
    private TextView emptyView;

    private CategoryAdapter categoryAdapter;
    private String launchUriTemplate;

    private LoaderListener categoryCallback;

    /**
     * Inflates rows from layoutId, puts the category label in the item label view and shows the
     * next indicator only for categories that have children.
     */
    private class CategoryAdapter extends ArrayAdapter {
        private final int layoutId;

        CategoryAdapter(Context context, int layoutId) {
            super(context, layoutId, ResourceIdsPrimary.itemText);
            this.layoutId = layoutId;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A new row is inflated only when no recycled view is passed in; otherwise the
                // passed view is filled again.
                view = CategoriesFragment.this.getActivity().getLayoutInflater().inflate(this.layoutId, parent, false);
            }
            Category item = (Category) this.getItem(position);
            TextView textView = view.findViewById(ResourceIdsPrimary.itemLabel);
            if (textView != null) {
                textView.setText(item.getLabel());
            }

            View nextIndicator = view.findViewById(ResourceIdsPrimary.nextIndicator);
            if(nextIndicator != null) {
                nextIndicator.setVisibility(item.isLeaf() ? View.GONE : View.VISIBLE);
            }

            return view;
        }
    }

    private CategoryAdapter createAdapter() {
        return new CategoryAdapter(
                this.getActivity(),
                ResourceIdsTertiary.categoryItem // Resource that should be used to inflate the layout.
        );
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // A leaf launches its plugin. Any other category pushes its name and then shows
                // its children from the object already in memory, without a new load.
                Category item = (Category) CategoriesFragment.this.categoryAdapter.getItem(position);
                if (item.isLeaf()) {
                    CategoriesFragment.this.launchCategory(item);
                } else {
                    categoryStack.push(item.getName());
                    CategoriesFragment.this.onReset();
                    CategoriesFragment.this.showCategory(item);
                }
            }
        };
    }

    /**
     * Initiates a reload of the page items
     */
    private void refresh() {
        // The list first shows whatever the loader holds now, and updateViews then starts a load
        // whose callback redraws the list when data arrives.
        this.loadCategories();
        this.updateViews();
    }

    @Override
    public boolean shouldAddToBackStack() {
        // This calls isChecked, which also pops one level and redraws when the stack is not empty.
        // It returns true only when such a pop happened.
        return this.isChecked();
    }

    /**
     * Depth-first search that returns the first category, in pre-order, whose name equals the
     * given one. It returns null for an empty list or when nothing matches, and a null name
     * matches nothing.
     */
    private Category findCategory(List children, String name) {
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            Category child = (Category) iterator.next();
            if (child.getName().equals(name)) {
                return child;
            } else if (!child.isLeaf()) {
                child = findCategory(child.getChildren(), name);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    private void loadCategories () {
        // Redraws from the data the loader already holds and does not start a request.
        this.showCategories (this.categoryLoader.getData());
    }

    /**
     * Does nothing when there is no template. The name and label are URI-encoded before they fill
     * CATEGORY_NAME and CATEGORY_LABEL, so a name "a b" becomes "a%20b". The host resolves the
     * plugin from the resulting URI, and the URI's query is copied into the launch arguments. If
     * no plugin matches, only an error is logged.
     */
    private void launchCategory(Category category) {
        if (this.launchUriTemplate != null) {
            HashMap variables = new HashMap ();
            variables.put("CATEGORY_NAME", Uri.encode(category.getName()));
            variables.put("CATEGORY_LABEL", Uri.encode(category.getLabel()));
            Uri uri = Uri.parse(CollectionUtils.fillTemplate(this.launchUriTemplate, variables));
            PluginInfo plugin = pluginHost.getResourceByUri(uri);
            if (plugin != null) {
                Bundle args = new Bundle();
                PluginManager.copyQueryToBundle(uri, args);
                StatsEvents.sendStartPluginUri(plugin.getId(), "category_browser", uri);
                pluginHost.getDataStore().launch(plugin, args);
            } else {
                Logger2.error("Plugin not found for launch URI: " + uri);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CategoriesPlugin plugin = (CategoriesPlugin) this.getPlugin();
        // Without a plugin the fragment pops back and skips all setup, so the loader, adapter and
        // URI stay null.
        if (plugin == null) {
            this.popToBackStackTag();
            return;
        }

        // Values in the arguments take precedence over the plugin's defaults, both for the
        // category name and for the launch URI.
        String categoryName = this.getArguments().getString("category_name");
        if (categoryName == null) {
            categoryName = plugin.getCategoryName();
        }

        this.launchUriTemplate = this.getArguments().getString("launch_uri");
        if (this.launchUriTemplate == null) {
            this.launchUriTemplate = plugin.getLaunchUri();
        }

        this.pluginHost = (MfrApplication) this.getActivity().getApplication();

        // The order matters: pluginHost must be set before initPluginManager, and pluginManager
        // must exist before createLoader passes it to the loader.
        this.initPluginManager();

        this.createLoader();

        this.categoryAdapter = this.createAdapter();

        // A null name would be formatted as the text "null", so it is replaced with an empty
        // string.
        if (categoryName == null) {
            categoryName = "";
        }

        // The URI comes from a resource format filled with the host's registration id, the
        // registration name and the category name, in that order.
        this.categoryUri = Uri.parse(
                this.getString(
                        ResourceIds.categoryUriFormat,
                        this.pluginHost.getRegistrationId(),
                        this.pluginHost.getRegistrationName(),
                        categoryName
                )
        );
    }

    private void createLoader() {
        this.categoryLoader = DataLoader.getLoader(this.getActivity().getApplicationContext(), Category.class, Category.getCache(), this.pluginManager);
    }

    private void initPluginManager() {
        pluginManager = this.pluginHost.getIdentity();
    }

    private void updateViews() {
        // The empty view shows the loading text until the callback replaces it.
        this.emptyView.setText(ResourceIds.loadingText);
        // CacheOrServer is the request policy passed to the loader. The callback is added right
        // after the load call.
        categoryLoader.load(categoryUri, RequestInterceptor.CacheOrServer);
        categoryLoader.addCallback(this.getCallback());
    }

    protected LoaderListener getCallback() {
        // The listener is created once and the same instance is returned on every later call.
        if (this.categoryCallback == null) {
            this.categoryCallback = new GroupListListener() {
                @Override
                public void onLoaded(List data) {
                    // Once data has arrived, an empty result shows the empty text instead of the
                    // loading text.
                    CategoriesFragment.this.emptyView.setText(ResourceIds.emptyText);
                    CategoriesFragment.this.showCategories(data);
                }
            };
        }

        return this.categoryCallback;
    }

    /**
     * Replaces the list contents with the children of the group and sets the title to its label. A
     * null group clears the title and leaves the list empty. The navigation handler is then told
     * Back when the stack has entries and Default at the top level.
     */
    private void showCategory(Category group) {
        categoryAdapter.clear();
        if (group == null) {
            titleView.setText("");
        } else {
            titleView.setText(group.getLabel());
            for (Category child : (ArrayList<Category>) group.getChildren()) {
                categoryAdapter.add(child);
            }
        }
        categoryAdapter.notifyDataSetChanged();
        if(this.getNavigationHandler() != null) {
            this.getNavigationHandler().navigate(this.categoryStack.isEmpty() ?
                    NavigationHandler.NavigationTarget.Default :
                    NavigationHandler.NavigationTarget.Back);
        }
    }

    /**
     * Chooses the node to show. With stack ["food","fruit"] it looks up "fruit" anywhere in the
     * tree. With an empty stack it takes the first top-level item, so that item's children are
     * listed rather than the top-level list. Empty data gives a null name, so showCategory
     * receives null.
     */
    private void showCategories(List items) {
        this.showCategory (
                findCategory (
                        items,
                        !this.categoryStack.isEmpty() ?
                                (String) this.categoryStack.peek() :
                                !items.isEmpty() ?
                                        ((Category) items.listIterator().next()).getName() :
                                        null
                )
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(ResourceIdsTertiary.categoriesFragment, container, false);

        titleView = (TextView) view.findViewById(ResourceIdsPrimary.categoryTitle);

        emptyView = (TextView) view.findViewById(ResourceIdsPrimary.emptyView);

        listView = (ListView) view.findViewById(ResourceIdsPrimary.categoryList);

        // The list shows the empty view, with its loading or empty text, whenever the adapter has
        // no rows.
        listView.setEmptyView(emptyView);
        listView.setAdapter(categoryAdapter);

        listView.setOnItemClickListener(this.createItemClickListener());

        // The key must match the one written in onSaveInstanceState. The saved names are appended
        // to the stack from bottom to top.
        if (savedInstanceState != null) {
            ArrayList stack = savedInstanceState.getStringArrayList("se.evrivik.lib.mfr.category.CategoriesFragment.CategoryStack");
            if (stack != null) {
                this.categoryStack.addAll(stack);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start redraws from the loader's current data and requests a fresh load.
        this.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copying a Stack into an ArrayList keeps the order from bottom to top, so addAll in
        // onCreateView rebuilds the same stack.
        outState.putStringArrayList("se.evrivik.lib.mfr.category.CategoriesFragment.CategoryStack", new ArrayList(this.categoryStack));
    }

    @Override
    public boolean isChecked() {
        // An empty stack means the top level is showing, so there is nothing to pop and false is
        // returned. Otherwise one level is popped and the parent is redrawn from the loader's
        // data.
        if (this.categoryStack.isEmpty()) {
            return false;
        }

        this.categoryStack.pop();
        this.onRefresh();
        this.loadCategories();
        return true;
    }
}
