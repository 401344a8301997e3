/*
 * Shows the opening hours of one category as a list. onCreate resolves the category name and label
 * from the arguments or the plugin, builds the data URI from the application's registration
 * values, and creates the loader, category filter and adapter, and onCreateView then binds the
 * adapter and empty text view. loadData shows any cached loader data and then requests fresh data,
 * and the shared load callback replaces the list contents with each result. Every list update
 * passes the items through the CategoryFilter keyed on the category name before they reach the
 * adapter.
 */
package business.hours;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.categories.CategoryFilter;
import app.http.DataLoader;
import app.http.GroupListListener;
import app.http.LoaderListener;
import app.http.RequestInterceptor;

import java.util.ArrayList;
import java.util.List;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.CompanyHeaderConnection;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.BusinessHoursPlugin;
import se.evrivik.lib.mfr.plugin.CategoryActionPlugin;

/**
 * Uses the OpeningHour content object to display a list of all the openinghours of a category.
 */
public class BusinessHoursFragment extends BasePluginFragment<BusinessHoursPlugin>
{
	/** The application object. */
	private MfrApplication application;
	/** Network loader to fetch data on the request. */
	private DataLoader loader;
	/** Display the openinghours of the present category. */
	private OpeningHourAdapter adapter;
	/** Connection passed to the loader. */
	private CompanyHeaderConnection provider;

	/** The ListView containing all the openinghours if any exist. */
	private ListView listView;
	/**
	 * Uri from which the opening hours are loaded.
	 */
	private Uri dataUri;


	/* The category name and sorter. */
	private String categoryName;
	private CategoryFilter sorter;

	/* The category label if the category has labels. */
	private String categoryLabel;

	/** Empty view placeholder text view. */
	private TextView emptyView;

	/** Single instance of load callback. */
	private LoaderListener loadCallback;

	//region Initialization
	private OpeningHourAdapter createAdapter()
	{
		return new OpeningHourAdapter(getActivity(), ResourceIdsTertiary.openingHourItem);
	}

	private CategoryFilter createSorter()
	{
		CategoryFilter sorter = new CategoryFilter();
		// The selected key is the category name, the same value OpeningHour.getKey returns.
		sorter.setSelectedKey(categoryName);
		return sorter;
	}

	private void loadData()
	{
		// Cached items are shown first so the list is not blank while the request runs.
		applyCachedItems();
		requestData();
	}

	private void applyCachedItems()
	{
		List<OpeningHour> data = loader.getData();
		// With no cached items the list is left as is, and the empty view shows the loading text
		// set in requestData.
		if (!data.isEmpty())
		{
			populateList(data);
		}
	}

	/**
	 * Requests data from the url and registers the load callback.
	 */
	private void requestData()
	{
		emptyView.setText(ResourceIds.openingHoursLoading);
		// The callback is added after load starts, and createLoadCallback hands back the same
		// listener instance each time.
		loader.load(dataUri, RequestInterceptor.CacheOrServer);
		//noinspection unchecked
		loader.addCallback(createLoadCallback());
	}

	private void createLoader()
	{
		// The loader depends on provider, so initProvider must run before this.
		loader = DataLoader.getLoader(getActivity().getApplicationContext(), OpeningHour.class,
				OpeningHour.getFactory(), provider);
	}
	//endregion


	/**
	 * Initialises the connected providers.
	 */
	private void initProvider()
	{
		provider = application.getIdentity();
	}

	/**
	 * Populates the list with the items after passing them through the category filter.
	 *
	 * @param items The items to display in the list.
	 */
	private void populateList(List items)
	{
		// Clearing first makes each call a full replacement rather than an append.
		adapter.clear();
		//noinspection unchecked
		List<OpeningHour> tmp = new ArrayList<>(items);
		sorter.apply(tmp);
		for (OpeningHour item : tmp)
		{
			adapter.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	//region Lifecycle management
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		CategoryActionPlugin plugin = (CategoryActionPlugin) getPlugin();
		// Without a plugin the fragment pops itself and returns with the application, loader,
		// filter and adapter fields still unset.
		if (plugin == null)
		{
			// No category info, we are done.
			popToBackStackTag();
			return;
		}

		application = (MfrApplication) getActivity().getApplication();
		// Arguments take priority, and each value falls back to the plugin separately, so a name
		// from the arguments can pair with a label from the plugin.
		categoryName = getArguments().getString("category_name");
		if (categoryName == null)
		{
			categoryName = plugin.getCategoryName();
		}
		categoryLabel = getArguments().getString("category_label");
		if (categoryLabel == null)
		{
			categoryLabel = plugin.getCategoryLabel();
		}

		// Build url
		String dataUrl = getString(ResourceIds.openingHoursUrl, application.getRegistrationId(),
				application.getRegistrationName());

		dataUri = Uri.parse(dataUrl);
		// Order matters: the provider feeds createLoader, and categoryName must be set before
		// createSorter reads it.
		initProvider();
		createLoader();
		this.sorter = createSorter();
		this.adapter = createAdapter();
    }

	/**
	 * Builds the view with the category title and the list of opening hours.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
        View root = inflater.inflate(ResourceIdsTertiary.businessHoursView, parent, false);

		TextView title = (TextView) root.findViewById(ResourceIdsPrimary.categoryTitle);
		View separator = root.findViewById(ResourceIdsPrimary.categorySeparator);
		// A null label hides both the title and its separator.
		if (categoryLabel != null)
		{
			title.setText(categoryLabel);
			title.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
		}
		else
		{
			title.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
		}

		emptyView = (TextView) root.findViewById(ResourceIdsPrimary.emptyText);
		listView = (ListView) root.findViewById(ResourceIdsPrimary.openingHoursList);
		// The list shows emptyView while the adapter is empty; its text moves from the loading
		// message to the empty message once a load finishes.
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
        return root;
    }
	//endregion


	//region Callback listeners
	protected LoaderListener createLoadCallback()
	{
		// Created once and reused, so repeated requestData calls register the same listener
		// instance.
		if (loadCallback == null)
		{
			loadCallback = new GroupListListener()
			{
				@Override
				public void onLoaded(List items)
				{
					// Items arrive as a raw List and must be OpeningHour instances, because
					// populateList iterates them as OpeningHour.
					emptyView.setText(ResourceIds.openingHoursEmpty);
					populateList(items);
				}
			};
		}

		return loadCallback;
	}
	//endregion

	@Override
	public void onStart()
	{
		super.onStart();
		// This is the only caller of loadData in the class.
		if (loader != null)
		{
			loadData();
		}
	}
}
