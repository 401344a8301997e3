/*
 * Shows a questionnaire about heating, paved yards, radon, water filters and comments, and posts
 * the answers as a multipart form in the background. On send, the form's values become yes/no
 * labels and text, which sendMessage merges with the title, sender, device and app version, and
 * the plugin's extra post parameters. PostMessageTask then posts the body and passes the outcome
 * to the plugin's ResultHolder, whose listener swaps the progress dialog for a success or failure
 * dialog. onCreate must set the plugin, result holder and heating options before onViewCreated
 * builds the views from them. Dialogs are identified by 1 (progress), 2 (success) and 3 (failure),
 * and are found again by tag.
 */
package se.evrivik.lib.energy_saving_tips;

import app.auth.AuthData;
import app.http.HttpClient;
import app.http.MultipartBody;
import app.http.ResponseHandler;
import app.http.StringPart;
import logging.Logger2;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.AppVersion;
import se.evrivik.lib.mapfragment.PluginListFragment;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mfr.plugin.AuthPlugin;

/**
 * The energy saving tips fragment.
 */
public class EnergySavingTipsFragment extends PluginListFragment<EnergySavingTipsPlugin>
{
	//region Implementation
	private ArrayList heatingOptions;
	/**
	 * Set in onCreate from getPlugin(); null only when onCreate pops the back stack.
	 */
	private EnergySavingTipsPlugin plugin;
	/**
	 * The plugin's own holder, so a result from a post is kept on the plugin rather than on this
	 * fragment instance.
	 */
	private EnergySavingTipsPlugin.ResultHolder resultHolder;
	//endregion

	//region Operations
	private String getBooleanLabel(boolean checked)
	{
		// Turns a checkbox or radio answer into the localized yes/no text that goes into the
		// message.
		return checked ? getString(StringIds.yes) : getString(StringIds.no);
	}

	/**
	 * Each call makes a new listener; registering it replaces the holder's previous listener.
	 */
	private EnergySavingTipsPlugin.ResultHolder.BooleanListener createResultListener()
	{
		return new EnergySavingTipsPlugin.ResultHolder.BooleanListener()
		{
			@Override
			public void onResult(boolean success)
			{
				// Dismiss the progress dialog (1) and show success (2) or failure (3)
				refreshFragment(1);
				// showDialog reaches the fragment manager through getActivity(), so a detached
				// fragment only dismisses and stops.
				if(getActivity() == null)
				{
					return;
				}

				if(success)
				{
					showDialog(2);
				}
				else
				{
					showDialog(3);
				}
			}
		};

	}

	/**
	 * Looks up the auth plugin for this plugin, loads its auth data by that plugin's ID, and
	 * prefers the user ID, falling back to the user name when the ID is empty. Any exception on
	 * the way, including a null auth plugin or auth data, gives the localized unknown-sender text
	 * instead.
	 */
	private String getSenderId()
	{
		String senderId;
		try
		{
			final AuthData authData = this.app.getPluginLoader()
				.getAuthData(this.app.getServerManager().findAuthPlugin(AuthPlugin.class, this.plugin).getPluginId());
			senderId = authData.getUserId();
			if(TextUtils.isEmpty(senderId))
			{
				senderId = authData.getUserName();
			}
		}
		catch(Exception e)
		{
			Logger2.errorWithException("Error determining sender ID", e);
			senderId = getString(StringIds.unknownSender);
		}
		return senderId;
	}

	/**
	 * The version entry has the form "MANUFACTURER MODEL BRAND (CODENAME RELEASE), AppName
	 * versionName (versionCode)", always formatted with Locale.US.
	 */
	private void sendMessage(String heatingEffect, String pavedFrontYard, String pavedBackYard,
		String radonCommentsValue, String radonExhaustRadio, String waterFilterRadio, String reactiveCommentsValue)
	{
		// A TreeMap keeps the keys sorted, so the parts are added to the body in key order.
		final TreeMap params = new TreeMap();

		// The same formatted title is sent as both "title" and "subject".
		final String title = getString(StringIds.titleFormat, this.plugin.getTitle());

		params.put("title", title);
		params.put("subject", title);
		// The message format receives the seven answers followed by the sender ID, in this order.
		params.put("msg", getString(StringIds.messageFormat, heatingEffect, pavedFrontYard, pavedBackYard,
			radonCommentsValue, radonExhaustRadio, waterFilterRadio, reactiveCommentsValue, this.getSenderId()));
		//region Version string
		params.put("version", String.format(Locale.US, "%s, %s", String.format(Locale.US,
			"%s %s %s (%s %s)", Build.MANUFACTURER, Build.MODEL, Build.BRAND,
			Build.VERSION.CODENAME, Build.VERSION.RELEASE), String.format(Locale.US, "%s %s (%s)",
			getString(ResourceIds.appName),
			AppVersion.CURRENT.getVersionName(), AppVersion.CURRENT.getVersionCode())));
		//endregion

		String postUrl = null;
		// With no plugin, no extra parameters are added and the default URL is used.
		EnergySavingTipsPlugin plugin = (EnergySavingTipsPlugin)this.getPlugin();
		if(plugin != null)
		{
			postUrl = plugin.getPostUrl();
			final Map postParams = plugin.getPostParams();
			if(postParams != null)
			{
				// Added after the built-in keys, so a configured "title", "subject", "msg" or
				// "version" replaces the value built above.
				params.putAll(postParams);
			}
		}

		if(postUrl == null)
		{
			postUrl = this.getString(StringIds.defaultPostUrl);
		}

		MultipartBody multipartBody = new MultipartBody();

		// Every entry becomes a UTF-8 string part; each value must be a String for the cast below.
		final Charset charset = StandardCharsets.UTF_8;
		for(Map.Entry o:(Set<Map.Entry>)params.entrySet())
		{
			multipartBody.addPart(new StringPart((String)o.getKey(), (String)o.getValue(), charset));
		}

		// The progress dialog is shown before the listener is registered, and the listener
		// dismisses it by its tag.
		this.showDialog(1);
		// If the holder already has a value the listener runs at once; otherwise it waits for
		// complete().
		this.resultHolder.whenAvailable(this.createResultListener());

		// The HTTP request runs on a background thread; the outcome goes back to the holder on the
		// main thread.
		new PostMessageTask(this.resultHolder, postUrl).execute(new MultipartBody[]{multipartBody});

	}

	/**
	 * The spinner shows the plugin's heating options loaded in onCreate. The views are captured as
	 * finals so the click handler reads their state at the moment of the click.
	 */
	private void initViews(View view)
	{
		final Spinner spinner = (Spinner)view.findViewById(ViewIds.heatingSpinner);
		final ArrayAdapter arrayAdapter = new ArrayAdapter(requireContext(), LayoutIds.spinnerItem,
			this.heatingOptions);
		arrayAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
		spinner.setAdapter(arrayAdapter);

		final CheckBox pavedFrontYardCheckbox = (CheckBox)view
			.findViewById(ViewIds.pavedFrontYardCheckbox);
		final CheckBox pavedBackYardCheckbox = (CheckBox)view.findViewById(ViewIds.pavedBackYardCheckbox);
		final EditText radonCommentsEditText = (EditText)view.findViewById(ViewIds.radonComments);
		final RadioGroup exhaustGroup = (RadioGroup)view.findViewById(ViewIds.exhaustGroup);
		final RadioGroup waterFilterGroup = (RadioGroup)view.findViewById(ViewIds.waterFilterGroup);
		final EditText reactiveCommentsEditText = (EditText)view.findViewById(ViewIds.reactiveComments);

		final Button sendButton = (Button)view.findViewById(ViewIds.sendButton);
		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onSendClicked(spinner, pavedFrontYardCheckbox, pavedBackYardCheckbox,
					radonCommentsEditText, exhaustGroup, waterFilterGroup, reactiveCommentsEditText);
			}
		});

	}

	/**
	 * Show a dialog with the given ID.
	 * @param dialogId Dialog ID.
	 */
	private void showDialog(int dialogId)
	{
		// -1 means no target fragment, so dialogs shown this way send no result back here.
		this.showDialogFor(dialogId, -1);
	}

	/**
	 * Show a dialog for the given ID.
	 * @param dialogId Dialog ID.
	 * @param forFragmentResCode Request code for returning result to this fragment or -1 for no result.
	 */
	private void showDialogFor(int dialogId, int forFragmentResCode)
	{
		Bundle args = new Bundle();
		this.showDialogWithArgs(dialogId, forFragmentResCode, args);
	}

	/**
	 * Show a dialog with the given ID and arguments.
	 * @param dialogId Dialog ID.
	 * @param forFragmentResCode Request code for returning result to this fragment or -1 for no result.
	 * @param args Argument bundle.
	 */
	private void showDialogWithArgs(int dialogId, int forFragmentResCode, Bundle args)
	{
		// The ID is kept in the arguments so TipDialogFragment can build the same dialog when it
		// is recreated.
		args.putInt("se.evrivik.lib.energy_saving_tips.EnergySavingTipsFragment.DialogId", dialogId);

		final TipDialogFragment df = new TipDialogFragment();
		df.setArguments(args);
		if(forFragmentResCode != -1)
		{
			// Lets the success dialog's OK button call onActivityResult on this fragment with this
			// request code.
			df.setTargetFragment(this, forFragmentResCode);
		}

		// The tag "MyDialogFragment.<id>" is what refreshFragment uses to find the dialog again.
		df.show(this.getActivity().getSupportFragmentManager(), TipDialogFragment.dialogTag(dialogId));
	}

	/**
	 * The last parameter receives the reactive comments field from initViews.
	 */
	private void onSendClicked(Spinner spinner, CheckBox paved_front_yard, CheckBox paved_back_yard, EditText radon_comments, RadioGroup exhaust_yes_no, RadioGroup water_filters_yes_no, EditText heating_effect)
	{
		final String heatingEffect = spinner.getSelectedItem().toString();

		final boolean pavedFrontYard = paved_front_yard.isChecked();

		final boolean pavedBackYard = paved_back_yard.isChecked();

		final String radonCommentsValue = radon_comments.getText().toString();

		// An answer counts as yes only when the yes button is checked; no checked button (-1) also
		// gives no.
		final boolean radonExhaust = exhaust_yes_no.getCheckedRadioButtonId() == ViewIds.exhaustYes;

		final boolean waterFilter = water_filters_yes_no.getCheckedRadioButtonId() == ViewIds.waterFilterYes;

		String reactiveCommentsValue = heating_effect.getText().toString();

		this.sendMessage(heatingEffect, this.getBooleanLabel(pavedFrontYard),
			this.getBooleanLabel(pavedBackYard), radonCommentsValue,
			this.getBooleanLabel(radonExhaust), this.getBooleanLabel(waterFilter), reactiveCommentsValue);
	}

	/**
	 * Dismisses the dialog registered under this ID's tag, if found; does nothing while detached.
	 */
	private void refreshFragment(int progressDialog)
	{
		if(this.getActivity() != null)
		{
			final Fragment f = this.getActivity().getSupportFragmentManager().findFragmentByTag(TipDialogFragment.dialogTag(progressDialog));
			if(f instanceof DialogFragment)
			{
				((DialogFragment)f).dismiss();
			}
		}
	}

	/**
	 * Receive the result from a previous call to startActivityForResult.
	 * @param requestCode Integer request code originally supplied to startActivityForResult(),
	 * allowing you to identify who this result came from.
	 * @param resultCode The integer result code returned by the child activity through its {@link Activity#setResult}.
	 * @param data An {@link Intent} holding the data retrieved.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must have plugin instance
		this.plugin = (EnergySavingTipsPlugin)this.getPlugin();
		// Without a plugin the fragment leaves the back stack and its fields stay unset.
		if(this.plugin == null)
		{
			this.popToBackStackTag();
			return;
		}
		// The heating options list is the plugin's own instance, which setParams refills in place.
		this.resultHolder = this.plugin.result;
		this.heatingOptions = this.plugin.getHeatingOptions();

	}

	/**
	 * Called to have the fragment instantiate its user interface view. Remember that the onViewCreated is
	 * called after onCreateView() prior to onViewStateRestored(Bundle).
	 * @param view The View returned by onCreateView.
	 * @param savedInstanceState A previously saved state.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		this.initViews(view);
	}

	/**
	 * @return Layout resource ID.
	 */
	@Override
	protected int getLayoutRes()
	{
		// The layout must contain every view that initViews looks up by ID.
		return LayoutIds.energySavingTipsFragment;
	}
	//endregion

	//region Dialogs

	/**
	 * A dialog fragment for presenting various dialogs.
	 */
	public static class TipDialogFragment extends DialogFragment
	{
		/**
		 * Shared tag format for showing and later finding a dialog by ID.
		 */
		static String dialogTag(int dialogId)
		{
			return "MyDialogFragment." + dialogId;
		}

		/**
		 * 1 gives a progress dialog that cannot be cancelled; 2 gives a success alert that cannot
		 * be cancelled, whose OK notifies any target fragment; 3 gives a cancellable failure
		 * alert. Any other ID is logged and yields null.
		 */
		private Dialog createDialog(int dialogId)
		{
			Dialog dialog = null;
			switch(dialogId)
			{
				case 1:
				{
					ProgressDialog dialog2 = new ProgressDialog(getActivity());

					dialog = dialog2;
					dialog.setTitle(StringIds.sendingTitle);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					break;
				}

				case 2:
				{
					AlertDialog dialog2 = new AlertDialog.Builder(getActivity())
						.setTitle(StringIds.sendSucceededTitle)
						.setCancelable(false)
						.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Calls from this fragment pass -1, so no target is set and OK
								// only closes the dialog.
								if(getTargetFragment() != null)
								{
									getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
								}
							}
						}).create();
					dialog2.setCanceledOnTouchOutside(false);

					dialog = dialog2;
					break;
				}

				case 3:
				{
					dialog = new AlertDialog.Builder(getActivity())
						.setTitle(StringIds.sendFailedTitle)
						.setCancelable(true)
						.setMessage(StringIds.sendFailedMessage)
						.setPositiveButton(StringIds.ok, null).create();
					break;
				}

				default:
					Logger2.warn("Unhandled dialog ID: " + dialogId);
			}

			return dialog;
		}

		/**
		 * Create a new Dialog instance.
		 * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
		 * @return Dialog instance to present to user.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Dialog dialog = this.createDialog(this.getDialogId());

			return dialog;
		}

		//region Implementation

		private int getDialogId()
		{
			// -1 when no ID was stored, which leads to the default case and a null dialog.
			return getArguments().getInt("se.evrivik.lib.energy_saving_tips.EnergySavingTipsFragment.DialogId", -1);
		}
		//endregion
	}
	//endregion

	/**
	 * Posts the message in the background and reports the outcome to the result holder.
	 */
	private static class PostMessageTask extends AsyncTask
	{
		/**
		 * The task holds only the holder and the URL, not the fragment.
		 */
		private final EnergySavingTipsPlugin.ResultHolder resultHolder;
		private final String url;

		PostMessageTask(EnergySavingTipsPlugin.ResultHolder resultHolder, String url)
		{
			this.resultHolder = resultHolder;
			this.url = url;
		}

		/**
		 * Only the first body is sent. It returns true only for a 2xx status whose JSON response
		 * has a "success" key. For example, 200 with {"error":"x"} logs the error and returns
		 * false, as do a 500, a reply with neither key, unparsable JSON, and any thrown exception.
		 */
		protected Boolean postMessage(MultipartBody... multipartBody)
		{
			try
			{
				final HttpClient client = new HttpClient();
				final HttpClient.HttpRequest request = client.newMultipart(Uri.parse(this.url), null, multipartBody[0]);

				String content = client.executeSync(request);
				int statusCode = request.getStatusCode();

				if(statusCode < 200 || statusCode >= 300)
				{
					Logger2.error("Received error (" + statusCode + ") when posting message.");
				}
				else
				{
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject.has("success"))
					{
						Logger2.info("Message POST succeeded");
						return true;
					}
					else if(jsonObject.has("error"))
					{
						Logger2.info("Message POST error: " + jsonObject.get("error"));
					}
				}
			}
			catch(JSONException e)
			{
				Logger2.errorWithException("Could not parse POST response", e);
			}
			catch(Exception e)
			{
				Logger2.errorWithException("Could not send POST request", e);
			}

			return false;
		}

		protected void deliverResult(Boolean success)
		{
			// Stores the value on the holder and notifies its current listener, if any.
			this.resultHolder.complete(success);
		}

		@Override
		protected Object doInBackground(Object[] multipartBody)
		{
			// The array passed to execute is a MultipartBody[], so this cast holds.
			return this.postMessage((MultipartBody[])multipartBody);
		}

		@Override
		protected void onPostExecute(Object success)
		{
			// Runs on the main thread, so the listener can change dialogs directly.
			this.deliverResult((Boolean)success);
		}

		@Override
		protected void onPreExecute()
		{

		}
	}
}
