/*
 * Shows an about screen built from the plugin's items, plus header lines for the app label, build
 * date and an optional server entry. onCreate picks the item list, and onCreateView turns each
 * item into one row. Each row shows or hides its header, text, divider, link button and footer
 * depending on which item values are null. The server entry appears only when the registration id
 * differs from the configured server base URL. Tapping it opens AboutInfoDialog, which lists the
 * application's libraries and registration details.
 */
package se.evrivik.lib.mapfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import logging.Logger2;
import se.evrivik.lib.mfr.plugin.AboutPlugin;
import se.evrivik.lib.mfr.plugin.AboutPlugin.AboutItem;

public class AboutFragment extends BasePluginFragment<AboutPlugin>
{
	/**
	 * Set in onCreate and read in onCreateView; it is non-null once onCreate has run.
	 */
	private List<AboutItem> aboutItems;

	private String getAppLabel()
	{
		String appName = getString(StringIds.app_name);
		String version = AppVersion.CURRENT.getVersionName();
		// Fallback so the formatted label still gets a version argument when no version name is
		// available.
		if (version == null) version = "x.x";
		return getString(StringIds.about_app_version, appName, version);
	}

	private String getServerLabel()
	{

		// Returns null when the registration id equals the configured server base URL, so
		// bindHeaderViews leaves the server view empty and without a click handler.
		if (((MfrApplication)getActivity().getApplication()).getRegistrationId().
				equals(getString(ResourceIds.serverBaseUrl)))
		{
			return null;
		}
		else
		{
			return getString(StringIds.server_config);
		}
	}

	private String getVersionLabel()
	{
		String buildDate = getString(StringIds.build_date);
		// The build date and a fixed version literal are the two format arguments.
		return getString(StringIds.build_date_version, new Object[]{buildDate, "5.13.3"});
	}

/* *******************************************************
 * LIFECYCLE
 */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AboutPlugin plugin = getPlugin();
		if (plugin == null)
		{
			// An empty list lets onCreateView still inflate the screen with no rows while the
			// fragment pops itself off the back stack.
			aboutItems = Collections.emptyList();
			popToBackStackTag();
		}
		else
		{
			aboutItems = plugin.getItems();
			if (aboutItems == null)
			{
				// A single item holding only the default text, so the screen is never blank when
				// the plugin supplies no items.
				aboutItems = Arrays.asList(new AboutItem(null, null,
						getString(StringIds.about_default_text), null, null));
			}

		}
	}

	/**
	 * Each header view is optional in the layout; a missing id is skipped rather than failing.
	 */
	protected void bindHeaderViews(View view)
	{
		TextView appNameView = (TextView) view.findViewById(ViewIds.app_name);
		if (appNameView != null)
		{
			appNameView.setText(getAppLabel());
		}

		TextView buildDateView = (TextView) view.findViewById(ViewIds.build_date);
		if (buildDateView != null)
		{
			buildDateView.setText(getVersionLabel());
		}

		TextView serverNameView = (TextView) view.findViewById(ViewIds.server_name);
		if (serverNameView != null)
		{
			String serverName = getServerLabel();
			serverNameView.setText(serverName);
			// The click handler is only attached when there is a server label to show.
			if (serverName != null)
			{
				serverNameView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						AboutInfoDialog aboutDialog = new AboutInfoDialog();
						aboutDialog.show(getActivity().getSupportFragmentManager(),
								"ServerConfigDialog");
					}

				});

			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(ResourceIdsTertiary.about_fragment, container, false);
		LinearLayout list = (LinearLayout)view.findViewById(ViewIds.about_list);

		// One row is inflated per item and appended to about_list in list order.
		for (final AboutItem item : aboutItems)
		{
			View itemView = inflater.inflate(ResourceIdsTertiary.about_item, list, false);

			String itemHeader = item.getHeader();
			TextView textView = (TextView) itemView.findViewById(ViewIds.item_header);
			textView.setText(itemHeader);
			textView.setVisibility(itemHeader != null ? View.VISIBLE : View.GONE);

			String itemData = item.getData();
			textView = (TextView) itemView.findViewById(ViewIds.item_text);
			textView.setText(itemData);
			textView.setVisibility(itemData != null ? View.VISIBLE : View.GONE);

			final String uri = item.getUri();
			// The divider separates body text from the link, so it shows only when both are
			// present.
			itemView.findViewById(ViewIds.item_divider).setVisibility((itemData != null) && (uri != null) ?
					View.VISIBLE : View.GONE);

			if (uri != null)
			{
				String uriTitle = item.getUriTitle();
				// An empty or null title falls back to the raw URI as the button text.
				if (TextUtils.isEmpty(uriTitle)) uriTitle = uri;

				Button urlButton = (Button) itemView.findViewById(ViewIds.item_link_button);
				urlButton.setText(uriTitle);
				urlButton.setVisibility(View.VISIBLE);
				urlButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = null;
						try
						{
							// A URI that fails to parse, or that no activity can handle, is only
							// logged; the click then has no other effect.
							intent = Intent.parseUri(uri, 0);
							startActivity(intent);
						}
						catch (URISyntaxException se)
						{
							Logger2.error("Could not parse intent link URI '" + uri + "'", se);
						}
						catch (ActivityNotFoundException es)
						{
							Logger2.error("Could not find activity for intent link URI '"
									+ uri + "'", es);
						}

					}

				});

			}
			

			String itemFooter = item.getFooter();
			textView = (TextView) itemView.findViewById(ViewIds.item_footer);
			textView.setText(itemFooter);
			textView.setVisibility(itemFooter != null ? View.VISIBLE : View.GONE);

			list.addView(itemView);
		}
		
		// Header views are filled after the item rows are added.
		bindHeaderViews(view);
		return view;
	}

/* *******************************************************
 * Server config dialog
 */

	public static class AboutInfoDialog extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			MfrApplication app = (MfrApplication) getActivity().getApplication();

			StringBuilder sb = new StringBuilder();

			String[] libraries = app.getLibraries();
			if (libraries == null)
			{
				// A single dash stands in when the application reports no libraries.
				sb.append('-');
			}
			else
			{
				for (String lib : libraries)
				{
					// Each entry is split at its first colon into name and version, and the name
					// is cut to its last dot-separated part, e.g. "a.b.c:1.2" becomes "c 1.2". An
					// entry without a colon is shown unchanged.
					int split = lib.indexOf(':');
					if (split == -1)
					{
						sb.append(lib).append('\n');
					}
					else
					{
						String name = lib.substring(0, split);
						String version = lib.substring(split + 1);

						split = name.lastIndexOf('.');
						if (split != -1) name = name.substring(split + 1);

						sb.append(name).append(' ').append(version).append('\n');
					}

				}

			}

			// The message is formatted from the registration id, registration name and the library
			// lines; the only button just dismisses the dialog.
			return new AlertDialog.Builder(getActivity())
					.setMessage(getString(StringIds.server_config_message,
							app.getRegistrationId(),
							app.getRegistrationName(),
							sb.toString()))
					.setNegativeButton(StringIds.ok, null)
					.setCancelable(true)
					.create();
		}

	}

}
