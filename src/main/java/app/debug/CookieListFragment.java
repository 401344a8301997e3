/*
 * Shows the cookies the app holds in two lists: one for the application server, one gathered from
 * every server registered with WebCookies. Tapping a row opens a detail dialog for that cookie.
 * onCreate builds both adapters and one shared click listener, onCreateView attaches them to the
 * two ListViews, and onResume reloads both adapters each time the fragment returns to the front. A
 * tapped cookie's fields are flattened into a string array in a Bundle, which CookieDialogFragment
 * reads back by position into its own layout.
 */
package app.debug;

import app.http.WebCookies;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.DebugPlugin;

public class CookieListFragment extends PluginHolder<DebugPlugin>
{
	/**
	 * Set in onCreateView; the click listener compares the tapped list against this field to pick
	 * the adapter the position belongs to.
	 */
	private ListView appCookieList;
	private ListView otherCookieList;
	/**
	 * Created once in onCreate and attached to each new view in onCreateView, so both must exist
	 * before the view is built.
	 */
	private CookieAdapter appCookieAdapter;
	private CookieAdapter otherCookieAdapter;
	private AdapterView.OnItemClickListener itemClickListener;

	/*
		Data access methods
	 */
	private CookieAdapter createAdapter()
	{
		// Bound to the host activity, so it can only be created while the fragment is attached.
		return new CookieAdapter(requireActivity(), ResourceIdsTertiary.cookieListItem);
	}

	private AdapterView.OnItemClickListener createItemClickListener()
	{
		return new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id)
			{
				// One listener serves both lists, and positions in the two lists are independent,
				// so the source list decides which adapter the position indexes into.
				if (listView == appCookieList)
				{
					showCookieDialog((HttpCookie) appCookieAdapter.getItem(position));
				}
				else
				{
					showCookieDialog((HttpCookie) otherCookieAdapter.getItem(position));
				}
			}
		};
	}

	private void loadCookies()
	{
		final MfrApplication application;
		List<HttpCookie> cookies;

		application = (MfrApplication) requireActivity().getApplication();
		cookies = getAppCookies(application);

		// Clearing first keeps repeated onResume calls from appending duplicates; after
		// notifyDataSetChanged an empty adapter lets the list show its empty view instead.
		appCookieAdapter.clear();
		for (final HttpCookie cookie : cookies)
		{
			appCookieAdapter.add(cookie);
		}
		appCookieAdapter.notifyDataSetChanged();

		cookies = getOtherCookies();

		otherCookieAdapter.clear();
		for (final HttpCookie cookie : cookies)
		{
			otherCookieAdapter.add(cookie);
		}
		otherCookieAdapter.notifyDataSetChanged();
	}

	/**
	 * @return List of HttpCookie objects.
	 */
	private List<HttpCookie> getAppCookies(final MfrApplication application)
	{
		// Looks the cookies up by the registration ID parsed as a URI; URI.create throws
		// IllegalArgumentException if that string is not valid URI syntax.
		return (List<HttpCookie>) application.getCookieStore2().get(URI.create(application.getRegistrationId()));
	}

	/**
	 * @return Cookies of all registered servers.
	 */
	private List<HttpCookie> getOtherCookies()
	{
		List<HttpCookie> cookies;
		List<HttpCookie> allCookies;

		allCookies = new ArrayList<>();

		// Concatenates the cookies of each registered server, so a cookie name can appear once per
		// server.
		for (final String server : WebCookies.getRegistered())
		{
			cookies = WebCookies.getCookies(server);

			// As a result, the dialog's comment URL field names the server, replacing any comment
			// URL the cookie arrived with.
			for (final HttpCookie cookie : cookies)
			{
				// The comment URL carries the server the cookie belongs to.
				cookie.setCommentURL(server);
			}

			allCookies.addAll(cookies);
		}

		return allCookies;
	}

	/*
		Helper methods
	 */

	private static void setTextView(final String text, final int viewId, View parentView)
	{
		((TextView) parentView.findViewById(viewId)).setText(text);
	}

	private void showCookieDialog(final HttpCookie cookie)
	{
		final CookieDialogFragment dialogFragment;
		final Bundle args;

		args = new Bundle();
		// The order here must match valueIds in CookieDialogFragment, which reads entries by
		// index. For example, a max age of 3600 becomes "3600 s" and version 1 becomes "v1", while
		// an HttpOnly, secure cookie shows "HTTP" and "HTTPS" and other cookies show "ANY".
		args.putStringArray(CookieDialogFragment.COOKIE_VALUES, new String[]
				{

						cookie.getName(),
						cookie.getValue(),
						cookie.getDomain(),
						cookie.getPath(),
						cookie.getMaxAge() + " s",
						cookie.getComment(),
						cookie.getCommentURL(),
						cookie.getPortlist(),
						"v" + cookie.getVersion(),
						cookie.isHttpOnly() ? "HTTP" : "ANY",
						cookie.getSecure() ? "HTTPS" : "ANY"
				});

		dialogFragment = new CookieDialogFragment();
		dialogFragment.setArguments(args);
		// The dialog is shown through the activity's fragment manager under a fixed tag, so the
		// manager owns it and can restore it with the activity.
		dialogFragment.show(requireActivity().getSupportFragmentManager(), "CookieDialog");
	}

	/*
		Android lifecycle methods
	 */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// These must be built here rather than in onCreateView, which only attaches them and would
		// otherwise attach nulls.
		appCookieAdapter = createAdapter();
		otherCookieAdapter = createAdapter();
		itemClickListener = createItemClickListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view;
		view = inflater.inflate(ResourceIdsTertiary.cookieListFragment, container, false);


		appCookieList = view.findViewById(ResourceIdsPrimary.appCookieList);
		// The empty view appears whenever the adapter holds no cookies.
		appCookieList.setEmptyView(view.findViewById(ResourceIdsPrimary.appCookieListEmpty));
		appCookieList.setAdapter(appCookieAdapter);
		appCookieList.setOnItemClickListener(itemClickListener);

		otherCookieList = view.findViewById(ResourceIdsPrimary.otherCookieList);
		otherCookieList.setEmptyView(view.findViewById(ResourceIdsPrimary.otherCookieListEmpty));
		otherCookieList.setAdapter(otherCookieAdapter);
		otherCookieList.setOnItemClickListener(itemClickListener);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Reloading on every resume picks up cookies changed while the user was elsewhere.
		loadCookies();
	}

	/**
	 * Array adapter to show the name and value of cookies.
	 */
	private class CookieAdapter extends ArrayAdapter<HttpCookie>
	{
		/**
		 * Kept so getView can inflate the same row layout itself.
		 */
		private final int layoutResId;

		CookieAdapter(Context context, int layoutResourceId)
		{
			// The text view ID given to the superclass is not what fills the row, because getView
			// is overridden and sets both name and value.
			super(context, layoutResourceId, ResourceIdsPrimary.cookieName);

			layoutResId = layoutResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;

			view = convertView;

			// Reuses the recycled row the ListView offers and inflates a new one only when
			// convertView is null.
			if(view == null)
			{
				final LayoutInflater inflater;

				inflater = requireActivity().getLayoutInflater();
				view = inflater.inflate(layoutResId, parent, false);
			}

			final HttpCookie cookie;
			cookie = (HttpCookie) getItem(position);

			setTextView(cookie.getName(), ResourceIdsPrimary.cookieName, view);
			setTextView(cookie.getValue(), ResourceIdsPrimary.cookieValue, view);

			return view;
		}
	}

	/**
	 * Public and static, so the fragment manager can recreate it through its default constructor;
	 * all its data travels in the arguments Bundle, which survives that recreation.
	 */
	public static class CookieDialogFragment extends DialogFragment
	{
		public static final String COOKIE_VALUES = "se.evrivik.lib.mfr.debug.CookieDialogFragment.CookieValues";

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final View view;
			final LayoutInflater inflater;
			final String[] values;
			final int[] valueIds = {
					ResourceIdsPrimary.cookieName,
					ResourceIdsPrimary.cookieValue,
					ResourceIdsPrimary.cookieDomain,
					ResourceIdsPrimary.cookiePath,
					ResourceIdsPrimary.cookieMaxAge,
					ResourceIdsPrimary.cookieComment,
					ResourceIdsPrimary.cookieCommentUrl,
					ResourceIdsPrimary.cookiePortList,
					ResourceIdsPrimary.cookieVersion,
					ResourceIdsPrimary.cookieHttpOnly,
					ResourceIdsPrimary.cookieSecure};

			// requireArguments throws when no Bundle was set. The array must hold at least as many
			// entries as valueIds, or the loop below throws ArrayIndexOutOfBoundsException.
			values = requireArguments().getStringArray(COOKIE_VALUES);

			inflater = requireActivity().getLayoutInflater();
			// Inflated without a parent because the AlertDialog supplies the container; the lint
			// warning for that is suppressed on this method.
			view = inflater.inflate(ResourceIdsTertiary.cookieDialog, null, false);

			// Populate the dialog with the values
			for (int i = 0; i < valueIds.length; i++)
			{
				setTextView(values[i], valueIds[i], view);
			}

			// The OK button has no listener and just dismisses the dialog; being cancelable, it
			// also closes on the back key.
			return new AlertDialog.Builder(requireActivity())
					.setView(view)
					.setPositiveButton(ResourceIds.ok, null)
					.setCancelable(true)
					.create();
		}
	}
}
