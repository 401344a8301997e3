/*
 * Builds a debug screen that fills text views with version, FCM, locale, server, push, token,
 * plugin count and task queue information. It also wires buttons for switching server or
 * registration name, renewing the FCM token, clearing ID state, posting a test badge notification,
 * opening header screens and listing libraries. onCreateView does all setup in one pass. It reads
 * server and cookie data from MfrApplication and chooses which buttons appear based on three
 * tests: whether the registration ID is the test server URL, whether the registration name is the
 * production one, and whether push is enabled. The listeners act later: the server buttons change
 * application settings, token renewal runs on a background thread and writes into the install ID
 * view, and header buttons pass a view type and title to showWidget.
 */
package app.debug;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.FirebaseMessaging;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.AuthConfig;
import app.http.GroupListListener;
import app.message.Message2;
import se.evrivik.lib.mapfragment.AppVersion;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.FcmPushService;
import se.evrivik.lib.mapfragment.MainBaseActivity;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.DebugPlugin;

/**
 * Fragment with various debugging information.
 *
 */
public class DebugInfoFragment extends BasePluginFragment<DebugPlugin>
{
	/**
	 * Assigned in onCreateView with the text "100" and read by the badge listener each time its
	 * button is tapped.
	 */
	private EditText badgeInput;

	/**
	 * Get the current version label.
	 *
	 * @return Version label built from the application name, the version name and the version code.
	 */
	private String getVersionInfo()
	{
		final String title;
		final String name; // Version name, or "x.x" if not set.
		final AppVersion appVersion;
		final String versionTag; // Version name, may be null.
		String info; // Version name appended with the version code.

		title = getString(ResourceIds.appName);

		appVersion = AppVersion.CURRENT;
		versionTag = appVersion.getVersionName();
		// A null version name shows as "x.x". With name "1.2" and code 42, info becomes "1.2
		// (42)", while a code of 0 gives "1.2 (?)"; that text and the app name then fill the
		// versionFormat string.
		name = versionTag != null ? versionTag : "x.x";

		info = name;

		int versionNumber; // Version code, 0 if unknown.
		versionNumber = appVersion.getVersionCode();

		if (versionNumber == 0)
		{
			info += " (?)";
		}
		else
		{
			info += " (" + versionNumber + ")";
		}

		info = getString(ResourceIds.versionFormat, title, info);

		return info;
	}

	/**
	 * @return List of HttpCookie objects.
	 */
	private List<HttpCookie> getCookies(final MfrApplication application)
	{
		// Same lookup as the cookie list screen: the cookie store keyed by the registration ID
		// parsed as a URI.
		return (List<HttpCookie>) application.getCookieStore2().get(URI.create(application.getRegistrationId()));
	}

	/**
	 * @return The value of the DEVICE_TOKEN cookie or "-".
	 */
	private String getDeviceToken(final MfrApplication application)
	{
		List<HttpCookie> cookies;

		cookies = getCookies(application);

		// Returns the first cookie whose name matches DEVICE_TOKEN ignoring case, so
		// "device_token" also matches; "-" when none does.
		for (final HttpCookie cookie : cookies)
		{
			if (cookie.getName().equalsIgnoreCase("DEVICE_TOKEN"))
			{
				return cookie.getValue();
			}
		}

		return "-";
	}

	private String getFcmInfo()
	{
		// The library version shown is a fixed string, not read from the library at run time.
		return getString(ResourceIds.fcmVersionFormat, getString(ResourceIds.fcmLibraryName), "5.13.3");
	}

	/**
	 * @return The value of the local installation ID value or "-" if not set.
	 */
	private String getInstallId()
	{
		final String id;

		id = FcmPushService.getRegistrationId(requireActivity());

		// TextUtils.isEmpty is true for both null and "", so either shows as "-".
		return TextUtils.isEmpty(id) ? "-" : id;
	}

	private View.OnClickListener createFcmResetListener(final TextView textView)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Runs on the shared thread pool rather than the serial default executor, so it
				// does not queue behind other AsyncTasks.
				new TokenResetTask(textView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			/**
			 * Asynchronous task used to reset and renew the FCM token.
			 */
			class TokenResetTask extends AsyncTask<Void, Boolean, String>
			{
				/**
				 * Written only from showToken and showProgress, which run on the UI thread.
				 */
				private final TextView textView;

				TokenResetTask(TextView textView)
				{
					this.textView = textView;
				}

				@Override
				protected String doInBackground(Void... param)
				{
					return resetToken(param);
				}

				@Override
				protected void onPostExecute(String result)
				{
					showToken(result);
				}

				@Override
				protected void onProgressUpdate(Boolean... values)
				{
					showProgress(values);
				}

				protected String resetToken(Void... param)
				{
					final FirebaseMessaging instanceId;
					String token;
					// Starts from the stored registration ID so that a failed renewal shows the
					// old value again instead of nothing.
					token = FcmPushService.getRegistrationId(textView.getContext());

					instanceId = FirebaseMessaging.getInstance();

					try
					{
						// publishProgress reaches onProgressUpdate on the UI thread, which blanks
						// the view to "-" while renewal runs.
						publishProgress(true);

						final CountDownLatch latch;
						final AtomicReference<Exception> error;
						final AtomicReference<String> result;

						// The Firebase callbacks complete asynchronously, so a one-count latch
						// makes this background thread wait for them. The two references carry
						// either the new token or the failure back across threads.
						latch = new CountDownLatch(1);
						error = new AtomicReference<>();
						result = new AtomicReference<>();

						// A new token is requested only after deleteToken succeeded; a failed
						// delete is forwarded as a failed task, so the completion listener sees a
						// single outcome.
						instanceId.deleteToken().continueWithTask(new Continuation<Void, Task<String>>()
						{
							@Override
							public Task<String> then(Task<Void> task) throws Exception
							{
								final Exception exception;

								exception = task.getException();

								return exception == null ? instanceId.getToken() : Tasks.forException(exception);
							}
						}).addOnCompleteListener(new OnCompleteListener<String>()
						{
							@Override
							public void onComplete(Task<String> task)
							{
								final Exception exception;

								exception = task.getException();

								// The error or the result is stored before countDown, so after
								// await the waiting thread sees whichever was set.
								if (exception != null)
								{
									error.set(exception);
								}
								else
								{
									result.set((String) task.getResult());
								}

								latch.countDown();
							}
						});

						// Blocks until the listener runs; an interrupted wait throws
						// InterruptedException, which the catch below handles like any other
						// failure.
						latch.await();

						if (error.get() != null)
						{
							// Rethrowing sends Firebase failures to the same catch block, which
							// logs them and leaves token at its fallback value.
							throw error.get();
						}

						token = result.get();
					}
					catch (Exception ex)
					{
						logging.Logger2.error("Error deleting FCM token to trigger renewal!", ex);
					}

					return token;
				}

				protected void showToken(String token)
				{
					// The task can finish after the fragment has been removed, so the view is only
					// written while the fragment is still added.
					if (isAdded())
					{
						textView.setText(token);
					}
				}

				protected void showProgress(Boolean... param)
				{
					// Only a true progress value blanks the view.
					if (isAdded() && param[0])
					{
						textView.setText("-");
					}
				}
			}
		};
	}

	private View.OnClickListener createToastListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Message2.clearIdState(view.getContext());

				Toast.makeText(view.getContext(), getString(ResourceIds.idStateCleared), Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**
	 * testServer tells whether the app currently uses the test server URL: true switches to the
	 * live URL, false to the test URL, and the registration name is kept either way.
	 */
	private View.OnClickListener createLoginListener(final boolean testServer)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final MfrApplication application;

				application = (MfrApplication) requireActivity().getApplication();

				application.setServer(
						getString(testServer ? ResourceIds.liveServerUrl : ResourceIds.testServerUrl),
						application.getRegistrationName());
			}
		};
	}

	private View.OnClickListener createBadgeListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String title;
				final String text;
				final String id;
				final Intent intent;

				title = getString(ResourceIds.badgeTitle);
				text = getString(ResourceIds.badgeMessage);

				final Context context;
				context = requireActivity();


				// The app's own launch intent is handed to showNotification along with the title
				// and message.
				intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				id = badgeInput.getText().toString();

				// The badge count stays null when the input is empty or not an integer: "100"
				// gives 100, "abc" is logged and sends null, and "" sends null without a log.
				Integer badgeCount = null;
				if (!TextUtils.isEmpty(id))
				{
					try
					{
						badgeCount = Integer.valueOf(id);
					}
					catch (NumberFormatException ex)
					{
						logging.Logger2.warn("Invalid badge number: " + id, ex);
					}
				}

				FcmPushService.showNotification(context, "debug:0", title, text, intent, badgeCount);
			}
		};
	}

	private View.OnClickListener createHeaderListener()
	{
		// Each header listener carries a view type number and a title resource, both handed to
		// showWidget on click.
		return new HeaderClickListener(7, ResourceIds.headerTitle);
	}

	private View.OnClickListener createLogsListener()
	{
		return new HeaderClickListener(5, ResourceIds.logsTitle);
	}

	private View.OnClickListener createAboutListener()
	{
		return new HeaderClickListener(4, ResourceIds.aboutTitle);
	}

	private View.OnClickListener createLibrariesListener()
	{
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new LibrariesDialog().show(requireActivity().getSupportFragmentManager(), "ShowLibrariesDialog");
			}
		};
	}

	private View.OnClickListener createFeedbackListener()
	{
		return new HeaderClickListener(6, ResourceIds.feedbackTitle);
	}

	private View.OnClickListener createSupportListener()
	{
		return new HeaderClickListener(2, ResourceIds.supportTitle);
	}

	private View.OnClickListener createTermsListener()
	{
		return new HeaderClickListener(3, ResourceIds.termsTitle);
	}

	private View.OnClickListener createPrivacyListener()
	{
		return new HeaderClickListener(8, ResourceIds.privacyTitle);
	}
	private void setTextView(final String text, final int viewId, View parentView)
	{
		final TextView textView;

		textView = parentView.findViewById(viewId);
		textView.setText(text);
	}

	private void setupTestSpinner(final Spinner spinner)
	{
		final String defaultName;
		final List<String> values;
		final ArrayAdapter<String> adapter;

		values = new ArrayList<>();
		// Entries are TestCase names in enum declaration order; the listener maps a selected name
		// back with valueOf.
		for(final AuthConfig.TestCase testCase : AuthConfig.TestCase.values())
		{
			values.add(testCase.name());
		}

		adapter = new ArrayAdapter<>(spinner.getContext(), ResourceIdsTertiary.spinnerItem, values);
		adapter.setDropDownViewResource(ResourceIdsTertiary.spinnerDropdownItem);
		spinner.setAdapter(adapter);

		defaultName = AuthConfig.TestCase.NoTest.name();

		// Resets the global test case to NoTest each time the spinner is built, matching the
		// default selection made below.
		AuthConfig.setTestCase(AuthConfig.TestCase.NoTest);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// Remembers the last applied name, so repeated selection events, including the one
			// fired by setSelection below, do not call setTestCase again.
			private String current;

			{
				current = defaultName;
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				final String selected;

				selected = String.valueOf(parent.getAdapter().getItem(position));
				if (!selected.equals(current))
				{
					current = selected;

					AuthConfig.setTestCase(AuthConfig.TestCase.valueOf(selected));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// NoTest is one of the enum constants, so indexOf always finds it.
		spinner.setSelection(values.indexOf(defaultName));
	}
	/*******************************************************************************************************************
	 Android life cycle management methods
	 ******************************************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view;
		final Button fcmResetButton;
		final MfrApplication application;

		view = inflater.inflate(ResourceIdsTertiary.debugInfoFragment, container, false);
		application = MfrApplication.getInstance();

		setTextView(getFcmInfo(), ResourceIdsPrimary.fcmVersionText, view);
		setTextView(getVersionInfo(), ResourceIdsPrimary.versionText, view);
		setTextView(getString(ResourceIds.appInfo), ResourceIdsPrimary.appInfoText, view);
		setTextView(getString(ResourceIds.localeFormat, getString(ResourceIds.language), Locale.getDefault().toString()), ResourceIdsPrimary.localeText, view);
		setTextView(application.getRegistrationId(), ResourceIdsPrimary.serverUrlText, view);

		final String testServerName=getString(ResourceIds.testServerName);
		final String prodServerName=getString(ResourceIds.prodServerName);

		final String registrationName=application.getRegistrationName();

		// isProd compares the registration name, while isTestServer compares the registration ID
		// with the test server URL; the two are independent.
		final boolean isProd= prodServerName.equals(registrationName);

		Button testLoginButton = view.findViewById(ResourceIdsPrimary.testLoginButton);
		boolean isTestServer = application.getRegistrationId().equals(getString(ResourceIds.testServerUrl));
		// When the live and test URLs are the same string there is nothing to switch to, so the
		// button stays hidden and gets no listener.
		boolean hasTestServer = !getString(ResourceIds.liveServerUrl).equals(getString(ResourceIds.testServerUrl));

		// The button appears only for a non-production registration name with a distinct test URL.
		// Its label names the server it would switch to.
		testLoginButton.setVisibility(!isProd && hasTestServer ? View.VISIBLE : View.GONE);
		if (hasTestServer)
		{
			testLoginButton.setOnClickListener(createLoginListener(isTestServer));
			if (isTestServer)
			{
				testLoginButton.setText(ResourceIds.switchToLiveServer);
			}
			else
			{
				testLoginButton.setText(ResourceIds.switchToTestServer);
			}
		}

		setTextView(registrationName, ResourceIdsPrimary.registrationNameText, view);

		Button changeServerName=view.findViewById(ResourceIdsPrimary.changeServerNameButton);
		// Only on the test server URL can the registration name be flipped between the production
		// and test names, keeping the URL. The label names the registration name it would switch
		// to.
		changeServerName.setVisibility(isTestServer ? View.VISIBLE : View.GONE);
		if(isTestServer) {
			changeServerName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					application.setServer(
							application.getRegistrationId(),
							isProd ? testServerName : prodServerName);
				}
			});
			changeServerName.setText(getString(ResourceIds.changeServerNameFormat, isProd ? testServerName : prodServerName));
		}

		final boolean pushEnabled;

		pushEnabled = MainBaseActivity.isPushEnabled(requireActivity());

		setTextView(getString(pushEnabled ? ResourceIds.enabled : ResourceIds.disabled), ResourceIdsPrimary.pushStatusText, view);
		setTextView(getInstallId(), ResourceIdsPrimary.installIdText, view);

		fcmResetButton = view.findViewById(ResourceIdsPrimary.fcmResetButton);
		// With push disabled, the reset button is hidden, while the badge button below stays
		// visible but disabled.
		fcmResetButton.setVisibility(pushEnabled ? View.VISIBLE : View.GONE);
		if (pushEnabled)
		{
			// Triggers a renewal of FCM token.
			fcmResetButton.setOnClickListener(createFcmResetListener((TextView) view.findViewById(ResourceIdsPrimary.installIdText)));
		}

		// Device token cookie
		setTextView(getDeviceToken(application), ResourceIdsPrimary.deviceTokenText, view);

		view.findViewById(ResourceIdsPrimary.clearIdStateButton).setOnClickListener(createToastListener());

		final Button button;
		button = view.findViewById(ResourceIdsPrimary.badgeButton);
		button.setEnabled(pushEnabled);
		if(pushEnabled)
		{
			button.setOnClickListener(createBadgeListener());
		}
		badgeInput = view.findViewById(ResourceIdsPrimary.badgeInput);
		badgeInput.setText("100");

		// The plugin count is filled in later, when the plugin list has loaded, by writing into
		// the view captured here.
		application.loadPluginList(false, new GroupListListener()
		{
			@Override
			public void onLoaded(List groupList)
			{
				setTextView(getString(ResourceIds.pluginCountFormat, groupList.size()), ResourceIdsPrimary.pluginCountText, view);
			}
		});

		view.findViewById(ResourceIdsPrimary.supportButton).setOnClickListener(createSupportListener());
		view.findViewById(ResourceIdsPrimary.termsButton).setOnClickListener(createTermsListener());
		view.findViewById(ResourceIdsPrimary.aboutButton).setOnClickListener(createAboutListener());
		view.findViewById(ResourceIdsPrimary.logsButton).setOnClickListener(createLogsListener());
		view.findViewById(ResourceIdsPrimary.feedbackButton).setOnClickListener(createFeedbackListener());
		// When the auth test option is on, the placeholder is swapped for the container holding
		// the test case spinner.
		if (AuthConfig.enabled)
		{
			view.findViewById(ResourceIdsPrimary.testCasePlaceholder).setVisibility(View.GONE);
			view.findViewById(ResourceIdsPrimary.testCaseContainer).setVisibility(View.VISIBLE);
			setupTestSpinner((Spinner) view.findViewById(ResourceIdsPrimary.testCaseSpinner));
		}

		view.findViewById(ResourceIdsPrimary.headerButton).setOnClickListener(createHeaderListener());

		final Object[] args; // Arguments to the task queue status formatter.

		args = new Object[1];

		// A single-element array passed as the varargs of getString, filling the one argument of
		// taskQueueFormat.
		args[0] = getString(application.getTaskQueue().isSendingEnabled() ? ResourceIds.enabled : ResourceIds.disabled);

		setTextView(getString(ResourceIds.taskQueueFormat, args), ResourceIdsPrimary.taskQueueText, view);

		view.findViewById(ResourceIdsPrimary.privacyButton).setOnClickListener(createPrivacyListener());

		view.findViewById(ResourceIdsPrimary.librariesButton).setOnClickListener(createLibrariesListener());

		return view;
	}

	private class HeaderClickListener implements View.OnClickListener
	{
		private final int viewType;
		private final int title;

		public HeaderClickListener(int viewType, int title)
		{
			this.viewType = viewType;
			this.title = title;
		}

		@Override
		public void onClick(View view)
		{
			final Bundle args;

			args = new Bundle();

			args.putInt("view_type", this.viewType);
			// Both the view type and the title, already resolved to a string, go into the Bundle
			// passed to showWidget.
			args.putString("se.evrivik.lib.mfr.HeaderFragment.Title", getString(this.title));

			showWidget(args);
		}
	}

	/**
	 * Public and static so the fragment manager can recreate it; it reads everything it needs from
	 * the application when the dialog is built.
	 */
	public static class LibrariesDialog extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final MfrApplication application;
			final StringBuilder librariesText;

			application = (MfrApplication) requireActivity().getApplication();
			librariesText = new StringBuilder();

			final String[] libraries = application.getLibraries();
			// A null list shows "-", while an empty array gives an empty message.
			if (libraries == null)
			{
				librariesText.append('-');
			}
			else
			{
				for (String library: libraries)
				{
					final int pos;
					// Splits at the first colon and keeps only the text after the last dot of the
					// first part. For example, "org.sample.parser:3.4" shows "parser 3.4", "a:b:c"
					// shows "a b:c", and an entry with no colon is shown unchanged.
					pos = library.indexOf(':');
					if(pos == -1) {
						librariesText.append(library);
						librariesText.append('\n');
						continue;
					}
					String lib = library.substring(0, pos);
					int libPos = lib.lastIndexOf('.');
					if (libPos != -1) {
						lib = lib.substring(libPos + 1);
					}
					String version = library.substring(pos + 1);
					librariesText.append(lib);
					librariesText.append(' ');
					librariesText.append(version);
					librariesText.append('\n');
				}
			}

			final AlertDialog dialog;
			dialog = new AlertDialog.Builder(requireActivity())
					.setMessage(librariesText.toString())
					.setNegativeButton(ResourceIds.ok, null)
					.setCancelable(true)
					.create();

			return dialog;
		}
	}
}
