package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import logging.Logger2;
import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.DimenRes;
import se.evrivik.lib.mapfragment.LayoutIds;
import se.evrivik.lib.mapfragment.ResIdP;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mfr.plugin.AuthPlugin;

/**
 * Fragment that allows users to enter user name and password and perform a login.
 */
public class LoginFragment<T extends AuthPlugin> extends AuthFragment<T> implements View.OnFocusChangeListener {
	protected EditText usernameField;
	protected EditText passwordField;
	protected CheckBox rememberCheckBox;
	private View optionsContainer;
	private View cancelButton;
	private TextView registerLink;


	private void updateOptionsMargin()
	{
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) optionsContainer.getLayoutParams();

		if( isWidget() && countBackStackEntries() == 0 )
		{
			cancelButton.setVisibility( View.GONE );
			params.leftMargin = 0;
		}
		else
		{
			cancelButton.setVisibility( View.VISIBLE );
			params.leftMargin = getResources().getDimensionPixelSize( DimenRes.optionsMarginLeft );
		}

		optionsContainer.setLayoutParams( params );
	}


	private void setupClickListeners()
	{
		optionsContainer.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				startLoginFlow();
			}
		} );
		cancelButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				onCancelClicked();
			}
		} );
		if( registerLink != null )
		{
			registerLink.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					openRegisterScreen();
				}
			} );
		}
	}


	private CharSequence underlineText( CharSequence text )
	{
		SpannableString ss = new SpannableString( text );
		ss.setSpan( new UnderlineSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE );
		return ss;
	}


	/**
	 * Get the text to display in the header view.
	 */
	protected CharSequence getHeaderText()
	{
		return getString( ResourceIds.loginHeader );
	}

	/**
	 * Open the register view.
	 */
	protected void openRegisterScreen()
	{
		Bundle args = new Bundle();

		args.putInt( "view_type", 5 );
		openView( args );
	}


	/**
	 * Check if the register link should be shown.
	 *
	 * @return
	 *		True if the plugin has registration enabled.
	 */
	protected boolean isRegisterEnabled()
	{
		AuthPlugin plugin = getPlugin();

		return (plugin != null && plugin.isRegisterEnabled());
	}


	/**
	 * Perform the login. This implementation always reports a successful login.
	 */
	protected void performLogin()
	{
		handleLoginResult( AuthResult.LOGGED_IN, new AuthData( pluginId ), null );
	}


	/**
	 * Handle a login result.
	 *
	 * @param result
	 *		The result.
	 * @param authData
	 *		Authentication data or null if login failed.
	 * @param serverMessage
	 *		The error code reported with a server error.
	 */
	protected void handleLoginResult( AuthResult result, AuthData authData, String serverMessage )
	{
		if( AuthConfig.enabled )
		{
			Logger2.debug( "Login done - " + result + ", data: " + authData + ", errorCode: " + serverMessage );
		}

		switch( result )
		{
			case LOGGED_IN:
				saveLoginState();
				authData.setMfrVerified( false );
				setAuthResult( result, authData, true );
				sendAuthReport();
				break;

			case LOGGED_OUT:
				Logger2.warn( "Unexpected login result: " + result );
				break;

			case CANCELLED:
				showFailure( getString( ResourceIds.loginCancelled ) );
				break;

			case INVALID_CREDENTIALS:
				showFailure( getString( ResourceIds.loginInvalidCredentials ) );
				break;

			case SERVER_ERROR:
				showFailure( getString( ResourceIds.loginServerError, serverMessage ) );
				break;
		}
	}


	protected void showLoginProgress()
	{
		showInfoMessage( getProgressMessage() );
	}


	protected void saveLoginState()
	{
		boolean remember = isRememberChecked();

		AuthPrefs.setSaveCredentials( getActivity(), pluginId, remember );

		CredentialStore credentials = getSavedCredentials();

		if( credentials != null )
		{
			AuthPrefs.storeCredentials( getActivity(), pluginId, credentials, remember );
		}
	}


	protected boolean isRememberChecked()
	{
		return (rememberCheckBox != null && rememberCheckBox.isChecked());
	}


	/**
	 * Initiate the authentication flow.
	 */
	protected final void startLoginFlow()
	{
		if( AuthConfig.enabled )
		{
			Logger2.debug( "Login start" );
		}

		showLoginProgress();
		hideKeyboard();
		authenticate( AuthConfig.ServerType.AUTH_PROVIDER,
				new AuthConfig.ConnectivityCallback()
				{
					@Override
					public void onConnectivity( boolean connected )
					{
						if( connected )
						{
							performLogin();
						}
						else
						{
							showFailure( getString( ResourceIds.loginNoConnection ) );
						}
					}
				} );
	}


	//
	//	 Fragment methods
	//


	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState )
	{
		View view = super.onCreateView( inflater, container, savedInstanceState );

		this.usernameField = (EditText) view.findViewById( ResIdP.username );
		this.passwordField = (EditText) view.findViewById( ResIdP.password );
		this.optionsContainer = view.findViewById( ResIdP.loginButton );
		this.cancelButton = view.findViewById( ResIdP.cancelButton );
		this.registerLink = (TextView) view.findViewById( ResIdP.registerLink );
		this.rememberCheckBox = (CheckBox) view.findViewById( ResIdP.rememberCheckBox );

		return view;
	}


	/**
	 * Get the identifiers of the fragment's action views.
	 *
	 * @return The IDs of the action views.
	 */
	@Override
	protected int[] getExtraViewIds()
	{
		return new int[]{ResIdP.loginButton, ResIdP.cancelButton};
	}


	/**
	 * Get the color resource identifier which should apply to the text when
	 * the fragment is in an enabled (normal) state.
	 *
	 * @return The color resource ID.
	 */
	@Override
	protected int getEnabledTextColorRes()
	{
		return ColorRes.loginTextEnabled;
	}


	@Override
	protected String getTitleText()
	{
		return getString( ResourceIds.loginTitle );
	}


	/**
	 * Get the text color resource identifier used when the fragment is in a
	 * disabled state.
	 *
	 * @return A resource identifier.
	 */
	@Override
	protected int getDisabledTextColorRes()
	{
		return ColorRes.loginTextDisabled;
	}


	/**
	 * Get the ID of the layout to use for the login screen.
	 *
	 * @return The resource layout identifier.
	 */
	@Override
	protected int getLayoutId()
	{
		return LayoutIds.loginFragment;
	}


	@Override
	protected void handleAuthResult(
			AuthResult result, AuthData authData, boolean successful, int errorCode )
	{
		if( AuthConfig.enabled )
		{
			Logger2.debug( "Auth report done (login) - " + result + ", data: " + authData
					+ ", successful: " + successful + ", errorCode: " + errorCode );
		}
		if( authData.isAutoLoggedOut() )
		{
			reloadPlugins();
			return;
		}

		super.handleAuthResult( result, authData, successful, errorCode );

		if( successful )
		{
			authData.setMfrVerified( true );
			setAuthResult( result, authData, true );
			reloadPlugins();
		}
	}


	@Override
	protected void cancelAuthorization()
	{
		if( authData != null && authData.isAutoLoggedOut() )
		{
			if( AuthConfig.enabled )
			{
				Logger2.debug( "Login cancelled (auto-logged-out), data: " + authData );
			}
			authData.setAutoLoggedOut( false );
			setAuthResult( AuthResult.LOGGED_OUT, authData, true );
			authenticateWithServer(
					new AuthConfig.ConnectivityCallback()
					{
						@Override
						public void onConnectivity( boolean connected )
						{
							if( connected )
							{
								authResult = AuthResult.CANCELLED;
								sendAuthReport();
							}

							LoginFragment.super.cancelAuthorization();
						}
					} );
		}
		else
		{
			super.cancelAuthorization();
		}
	}


	@Override
	protected void setFieldsEnabled( boolean enabled )
	{
		super.setFieldsEnabled( enabled );

		if( usernameField != null )
		{
			usernameField.setEnabled( enabled );
		}
		if( passwordField != null )
		{
			passwordField.setEnabled( enabled );
		}

		if( optionsContainer != null )
		{
			optionsContainer.setEnabled( enabled );
		}
		if( cancelButton != null )
		{
			cancelButton.setEnabled( enabled );
		}
		if( registerLink != null )
		{
			registerLink.setEnabled( enabled );
		}
		if( rememberCheckBox != null )
		{
			rememberCheckBox.setEnabled( enabled );
		}
	}


	//
	//	 Fragment methods
	//


	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		if( this.registerLink != null )
		{
			this.registerLink.setVisibility( isRegisterEnabled() ? View.VISIBLE : View.GONE );
			this.registerLink.setText( underlineText( getSubtitleText() ) );
		}

		boolean rememberState = AuthPrefs.isSaveCredentials( getActivity(), pluginId );

		if( this.rememberCheckBox != null )
		{
			this.rememberCheckBox.setText( getRememberLabel() );
			this.rememberCheckBox.setChecked( rememberState );
		}

		if( rememberState )
		{
			onCredentialsPrefilled();
		}

		TextView typeView = (TextView) view.findViewById( ResIdP.headerText );

		if( typeView != null )
		{
			typeView.setText( getHeaderText() );
		}

		TextView registerText = (TextView) view.findViewById( ResIdP.registerLabel );

		if( registerText != null )
		{
			registerText.setText( getRegisterLabel() );
		}
		if( this.usernameField != null )
		{
			this.usernameField.setOnFocusChangeListener( this );
			this.usernameField.setHint( getUsernameHint() );
			this.usernameField.setInputType( getInputType() );
		}
		if( this.passwordField != null )
		{
			this.passwordField.setOnFocusChangeListener( this );
		}
		setupClickListeners();

		if( authData != null && authData.isAutoLoggedOut() )
		{
			showErrorMessage( getLoginErrorMessage() );
		}

		updateOptionsMargin();
	}


	//
	// View.OnFocusChangeListener methods
	//


	@Override
	public void onFocusChange( final View v, boolean hasFocus )
	{
		if( hasFocus )
		{
			final Context context = getContext();

			if( context == null )
			{
				return;
			}

			final InputMethodManager imm = context.getSystemService( InputMethodManager.class );

			// Show the soft keyboard shortly after the field gained focus.
			v.postDelayed(
					new Runnable()
					{
						@Override
						public void run()
						{
							v.requestFocus();
							imm.showSoftInput( v, 0 );
						}
					},
					100L );
		}
	}


	//
	//	 Protected methods
	//


	/**
	 * Do further processing when credentials have been prefilled in the login
	 * fragment.
	 */
	protected void onCredentialsPrefilled()
	{
	}


	/**
	 * Get saved user credentials.
	 *
	 * @return The saved user credentials, if any.
	 */
	protected CredentialStore getSavedCredentials()
	{
		return null;
	}


	/**
	 * Get the message displayed on login errors.
	 *
	 * @return A message to display.
	 */
	protected String getLoginErrorMessage()
	{
		return getString( ResourceIds.loginError );
	}


	/**
	 * Get the input type used by the username field.
	 *
	 * @return An input type.
	 */
	protected int getInputType()
	{
		return InputType.TYPE_CLASS_TEXT;
	}


	/**
	 * Get the progress message.
	 *
	 * @return The progress message.
	 */
	protected String getProgressMessage()
	{
		return getString( ResourceIds.loginProgress );
	}


	/**
	 * Get the subtitle text that is shown as a link.
	 *
	 * @return The text to show as a subtitle.
	 */
	protected CharSequence getSubtitleText()
	{
		return getString( ResourceIds.registerLink );
	}


	/**
	 * Get the registration label text.
	 *
	 * @return The label text.
	 */
	protected CharSequence getRegisterLabel()
	{
		return getString( ResourceIds.registerLabel );
	}


	/**
	 * Get the remember check box text.
	 *
	 * @return The text for the remember check box.
	 */
	protected CharSequence getRememberLabel()
	{
		return getString( ResourceIds.rememberLabel );
	}


	/**
	 * Get the username text field hint.
	 *
	 * @return The hint shown in the username text field.
	 */
	protected CharSequence getUsernameHint()
	{
		return null;
	}
}
