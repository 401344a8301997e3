/*
 * Runs the login screen for this auth plugin. onCreate copies the plugin's URL, flags and strings
 * into fields, and onCreateView and onViewCreated find and show the optional personal-number
 * field, remember checkbox and QR view. performLogin builds credentials from the view and starts
 * one of three tasks. These report progress, faults, QR bitmaps and the final result through
 * onActivityResult under LOGIN_REQUEST_CODE. A final result is verified, turned into AuthData and
 * passed to handleLoginResult. personalNumberEnabled, true only for plugin API version 1, decides
 * validation, task choice and where the checked personal number comes from.
 */
package app.auth.credentials;

import app.auth.AuthData;
import app.auth.AuthPrefs;
import app.auth.AuthResult;
import app.auth.LoginFragment;
import app.media.FragmentIds;
import auth.login.PrimaryPersonalNumberLoginTask;
import auth.login.SecondaryPersonalNumberLoginTask;
import logging.Logger2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.EnumMap;

import se.evrivik.lib.cgi.bankid.BankIdAuthPlugin;

/**
 * Login fragment for the BankID auth plugin
 */
public class BankIdLoginFragment
        <T extends BankIdAuthPlugin>
        extends LoginFragment<T>
{
    /**
     * Derived once from a fixed key so that replies from the login tasks can be told apart from
     * other results in onActivityResult. The same value is passed to every task created in
     * performLogin.
     */
    protected static final int LOGIN_REQUEST_CODE =
            FragmentIds
                    .requestCodeFor( "se.evrivik.lib.cgi.bankid.BankIdLoginFragment.Login" );

    /**
     * Login endpoint passed to the login tasks
     */
    private Uri authUri;

    /**
     * Copied from the plugin's test flag in onCreate. It is passed to XmlSignature.validate and
     * returned by isAutoStart.
     */
    private boolean autoStart;

    /**
     * Copied from the plugin's SOAP flag. When personal number input is on, true selects
     * SecondaryPersonalNumberLoginTask instead of the primary task.
     */
    private boolean useSecondaryFlow;

    /**
     * Holds the plugin policy and is passed to SecondaryPersonalNumberLoginTask in performLogin.
     */
    private String primaryPolicy;

    /**
     * Holds the plugin display name and is passed as the last string to
     * SecondaryPersonalNumberLoginTask.
     */
    private String primaryRequestId;

    /**
     * Holds the plugin API key and is passed as the first string to
     * PrimaryPersonalNumberLoginTask.
     */
    private String secondaryPolicy;

    /**
     * Holds the plugin's system value and is passed to PrimaryPersonalNumberLoginTask after
     * secondaryPolicy.
     */
    private String secondaryRequestId;

    /**
     * Controls whether the login engine requires input
     * of a personal number
     */
    private boolean personalNumberEnabled;

    /**
     * Reference to the optional QR-code indicator view
     */
    private ImageView qrCodeView;

    /**
     * The task most recently started by performLogin, kept so cancelAuthorization can cancel it.
     * Each performLogin call replaces it.
     */
    private BaseLoginTask loginTask;

    /**
     * Found in onCreateView. getSavedCredentials reads it without a null check, so the layout must
     * contain it before a login starts or credentials are prefilled.
     */
    private CheckBox rememberDeviceCheckBox;

    /**
     * Shows a progress message reported by the login task
     */
    private void handleProgressStatus( ProgressStatus status )
    {
        // status.code is a string resource id, so the message shown depends on which enum constant
        // the task reported.
        String msg =
                getString(
                        status.code );

        showInfoMessage( msg );
    }

    /**
     * When we get a reference to the QR-code, show it
     */
    private void showQrCode( Bitmap bitmap )
    {
        // The QR view is optional. A null bitmap clears the image and hides the view, and a
        // non-null one shows it.
        if ( this.qrCodeView != null )
        {
            this.qrCodeView
                    .setImageBitmap( bitmap );

            if ( bitmap != null )
            {
                this.qrCodeView
                        .setVisibility(
                                View.VISIBLE );
            }
            else
            {
                this.qrCodeView
                        .setVisibility(
                                View.GONE );
            }
        }
    }

    @Override
    protected CharSequence getSecondaryTitleText( )
    {
        return
                getString(
                        StringRes.LOGIN_TITLE_ALT );
    }

    @Override
    protected void performLogin( )
    {
        // Credentials are built from the current view contents, not from stored preferences.
        BankIdCredentials credentials =
                getSavedCredentials( );

        if ( this.personalNumberEnabled )
        {
            // A personal number is required..
            if ( TextUtils
                    .isEmpty( credentials.getPersonalNumber( ) ) )
            {
                showError(
                        getString(
                                StringRes.PERSONAL_NUMBER_REQUIRED ) );

                return;
            }

            // ..then do basic format validation
            if ( !credentials
                    .getPersonalNumber( )
                    .matches( "[0-9]{12}" ) )
            {
                // Reached when the text is not exactly twelve ASCII digits, such as eleven digits
                // or a number with a dash. No task is started in that case.
                showError(
                        getString(
                                StringRes.PERSONAL_NUMBER_INVALID ) );

                return;
            }

            // Both branches pass the same navigator, callback, false flag, request code and URI.
            // Only the task class and the two strings differ.
            if ( this.useSecondaryFlow )
            {
                this.loginTask =
                        new SecondaryPersonalNumberLoginTask(

                                getNavigator( ),
                                this.callback,
                                false,

                                LOGIN_REQUEST_CODE,
                                this.authUri,
                                this.primaryPolicy,
                                this.primaryRequestId,
                                credentials );
            }

            else
            {
                this.loginTask =
                        new PrimaryPersonalNumberLoginTask(

                                getNavigator( ),
                                this.callback,
                                false,

                                LOGIN_REQUEST_CODE,
                                this.authUri,
                                this.secondaryPolicy,
                                this.secondaryRequestId,
                                credentials );
            }
        }
        else
        {
            // Without personal number input no policy or request id is passed, and the credentials
            // carry an empty number.
            this.loginTask =
                    new LoginTask(

                            getNavigator( ),
                            this.callback,
                            false,

                            LOGIN_REQUEST_CODE,
                            this.authUri,
                            credentials );
        }

        // The new task replaces the reference held in loginTask. execute starts it, and its
        // reports arrive through onActivityResult.
        this.loginTask
                .execute( );
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data )
    {
        // Results with any other request code go to the base class. Results with this code are
        // handled here and never passed on, even when data is null or the result code matches no
        // branch.
        if ( requestCode == LOGIN_REQUEST_CODE )
            // Message from the login task
        {
            if ( data != null )
            {
                if ( resultCode == -2 )
                    // Progress status update
                {
                    String progressStatusName =
                            data.getStringExtra(
                                    "LoginTaskExtraProgressStatusName" );

                    // Enum.valueOf throws IllegalArgumentException for a name that matches no
                    // constant, and NullPointerException when the extra is missing.
                    ProgressStatus status =
                            ProgressStatus
                                    .valueOf(
                                            progressStatusName );

                    handleProgressStatus(
                            status );
                }
                else if ( resultCode == -3 )
                    // Login result
                {
                    String loginResultName =
                            data.getStringExtra(
                                    "LoginTaskExtraLoginResultName" );

                    // Same lookup as for progress: the extra must hold the exact constant name, or
                    // valueOf throws.
                    FaultStatus loginResult =
                            FaultStatus
                                    .valueOf(
                                            loginResultName );

                    handleFaultStatus(
                            loginResult );
                }
                else if ( resultCode == -4 )
                    // Update the QR-code on notification
                {
                    // A missing extra yields null, which clears and hides the QR view.
                    showQrCode(

                            data.getParcelableExtra(
                                    "LoginTaskExtraQrCodeBitmap" ) );
                }
                else if ( resultCode == Activity.RESULT_OK )
                    // Completion listener
                {
                    String signatureText =
                            data.getStringExtra(
                                    "LoginTaskExtraSignature" );

                    String ocspResponse =
                            data.getStringExtra(
                                    "LoginTaskExtraOcspResponse" );

                    // The cast is unchecked. A missing extra gives a null userInfo, which both
                    // completeLogin and verifyLoginResponse handle.
                    @SuppressWarnings("unchecked")
                    EnumMap<UserField, String> userInfo =
                            (EnumMap<UserField, String>)
                                    data.getSerializableExtra(
                                            "LoginTaskExtraUserInfo" );

                    this
                            .completeLogin(
                                    signatureText,
                                    ocspResponse,
                                    userInfo );
                }
            }
        }
        else
        {
            super
                    .onActivityResult(
                            requestCode,
                            resultCode,
                            data );
        }
    }

    @Override
    protected boolean isRememberChecked( )
    {
        // The base value is computed first, even when resolveEnabledFlag discards it because
        // personal number input is off.
        return
                this.resolveEnabledFlag(
                        super
                                .isRememberChecked( ) );
    }

    /**
     * Hook for adjusting the auth data before the
     * login is completed
     */
    protected void configureResult(
            AuthData result, EnumMap<UserField, String> userInfo )
    {
        // By default the user id set in completeLogin is also registered as an external
        // identifier. When neither userInfo nor personal number input supplied an id, the value
        // passed is whatever AuthData holds without one.
        result.addExternalIdentifier(
                result.getUserId( ) );
    }

    /**
     * Finds the field where the user enters the personal number
     *
     * @param parent
     * The main fragment view
     *
     * @return Returns a reference to the text field that contains
     * the user's personal number, or null without a view
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    protected
    EditText findPersonalNumberField( View parent )
    {
        if ( parent == null )
        {
            return null;
        }

        // Looks up the view with titleViewId. The result is typed as EditText, so a view with that
        // id in the layout must be an EditText.
        return
                parent
                        .findViewById(
                                ViewResIds.titleViewId );
    }

    /**
     * Finds the info text view
     *
     * @param parent
     * The main fragment view
     *
     * @return Returns a reference to the info text view,
     * or null without a view
     */
    @SuppressWarnings("SameParameterValue")
    protected
    TextView findInfoText( View parent )
    {
        if ( parent == null )
        {
            return null;
        }

        // Looks up the view with messageViewId. onViewCreated makes it visible when personal
        // number input is on.
        return
                parent
                        .findViewById(
                                ViewResIds.messageViewId );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // super runs first so getPlugin can be used. If the plugin is null, every field keeps its
        // default, which leaves personal number input off and authUri null.
        super.onCreate( savedInstanceState );

        T plugin =
                this.getPlugin( );

        if ( plugin != null )
        {
            this.authUri =
                    Uri.parse(
                            plugin.getUrl( ) );
            this.autoStart =
                    plugin.isTest( );
            this.useSecondaryFlow =
                    plugin.isSoap( );

            this.primaryPolicy =
                    plugin.getPolicy( );
            this.primaryRequestId =
                    plugin.getDisplayName( );
            this.secondaryPolicy =
                    plugin.getApiKey( );
            this.secondaryRequestId =
                    plugin.getSystem( );

            // Only API version 1 enables personal number input. Any other version, such as 2, runs
            // the plain LoginTask without number checks.
            this.personalNumberEnabled =
                    plugin.getApiVersion( ) == 1;
        }
    }

    /**
     * Returns credentials built from the current input
     */
    @Override
    protected BankIdCredentials
    getSavedCredentials( )
    {
        EditText ectxPinCode = null;

        // The number stays empty when input is off or the field cannot be found. In the second
        // case performLogin reports that a number is required.
        String personalNumber = "";

        if ( this.personalNumberEnabled )
        {
            ectxPinCode =
                    this
                            .findPersonalNumberField(
                                    this
                                            .getView( ));

            if ( ectxPinCode != null )
            {
                personalNumber =
                        ectxPinCode
                                .getText( )
                                .toString( );
            }
        }

        // The remember flag always comes from rememberDeviceCheckBox, whether or not personal
        // number input is on.
        return
                new BankIdCredentials(
                        personalNumber,
                        this.rememberDeviceCheckBox.isChecked( ) );
    }

    protected boolean isAutoStart( )
    {
        return this.autoStart;
    }

    /**
     * Reports a cancelled login or shows the error
     * message of a failed one
     */
    protected void handleFaultStatus(
            FaultStatus result )
    {
        // USER_CANCEL ends the login as cancelled with no auth data. Each other listed constant
        // shows its string resource as an error and leaves the fragment open. A constant not
        // listed passes through the switch with no effect.
        switch ( result )
        {
            case USER_CANCEL:

                handleLoginResult(
                        AuthResult.CANCELLED,
                        null, null );

                break;

            case TIMEOUT:

            case CANCELLED:

            case ACCESS_DENIED_RP:

            case ALREADY_COLLECTED:

            case EXPIRED_TRANSACTION:

            case CERTIFICATE_ERR:

            case CLIENT_ERR:

            case INTERNAL_ERROR:

            case INVALID_PARAMETERS:

                showError(
                        getString(
                                result.code ) );

                break;

            case UNKNOWN:

            case RETRY:

            case START_FAILED:

            case START_FAILED_EXTERNAL:

            case ALREADY_IN_PROGRESS:

                showError(
                        getString(
                                result.code ) );

                break;
        }
    }

    /**
     * Called internally when we need to verify from the server
     * that the login was in fact a success
     */
    protected
    void completeLogin(
            String signature,
            String ocspResponse,
            EnumMap<UserField, String> userInfo )
    {
        // The result is always LOGGED_IN here. A failed check is reported through showError rather
        // than handleLoginResult.
        AuthResult result = AuthResult.LOGGED_IN;

        // Verification runs before any AuthData is built, so a failed check creates no user data.
        boolean success =
                this
                        .verifyLoginResponse(
                                signature,
                                ocspResponse,
                                userInfo );

        if ( success )
            // The signature seems to be okay
        {
            AuthData authData =
                    new AuthData(
                            this.pluginId );

            // Server user info takes priority. The typed personal number is used only when that
            // info is absent and input is on. With neither, the user id stays unset.
            if ( userInfo != null )
            {
                authData.setUserId(
                        userInfo
                                .get(
                                        UserField
                                                .PersonalNumber ) );

                authData.setUserName(
                        userInfo
                                .get(
                                        UserField
                                                .Name ) );
            }
            else if ( this.personalNumberEnabled )
            {
                authData.setUserId(
                        this
                                .getSavedCredentials( )
                                .getPersonalNumber( ) );
            }

            // Runs after the id and name are set, so overrides of configureResult see the final
            // values.
            this.configureResult(
                    authData, userInfo);

            this
                    .handleLoginResult(
                            result,
                            authData, null);
        }
        else
            // Something went wrong when verifying the signature
        {
            String msg =
                    getString(
                            StringRes.LOGIN_FAILED );

            // The same login-failed message is shown for any cause: an empty signature, unparsable
            // XML or failed validation.
            showError(
                    msg );
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // The base view is inflated first. The two lookups below assume it is non-null.
        View view =
                super
                        .onCreateView(
                                inflater,
                                container,
                                savedInstanceState );

        // The remember checkbox and QR view are found by the cancel and OK button ids. If the
        // layout lacks a view with either id, the matching field is null.
        this.rememberDeviceCheckBox =
                view
                        .findViewById(
                                ViewResIds.cancelButtonId );

        this.qrCodeView =
                view
                        .findViewById(
                                ViewResIds.okButtonId );

        return view;
    }

    /**
     * Shows the remember view only when a personal number
     * is asked for and the flag is set
     */
    protected void
    updateFieldVisibility ( boolean enabled )
    {
        // Acts on the inherited rememberCheckBox. If that reference is null, the call does
        // nothing.
        if ( null == this.rememberCheckBox )
        {
            return;
        }

        // Example: called with true while input is off, the view becomes GONE. Only input on and a
        // true argument give VISIBLE.
        enabled =
                this.personalNumberEnabled && enabled;

        this
                .rememberCheckBox
                .setVisibility(
                        enabled

                                ? View.VISIBLE
                                : View.GONE );
    }

    @Override
    protected String getTitleText() {
        return
                getString(
                        StringRes.LOGIN_TITLE );
    }

    /**
     * Without personal number input the flag is always true,
     * otherwise the base class value is used
     *
     * @see #isRememberChecked()
     */
    protected boolean resolveEnabledFlag(boolean baseClass) {
        return
                this.personalNumberEnabled
                        ?
                        baseClass : true;
    }

    @Override
    protected int getDisabledTextColorRes() {
        return StringResIds.loginTitleId;
    }

    /**
     * Verifies the signature of the authorization result that we
     * got from the server
     */
    protected
    boolean verifyLoginResponse(
            String signature,
            String ocspResponse,
            EnumMap<UserField, String> userInfo )
    {
        // A null or empty signature fails at once, without decoding.
        if ( TextUtils
                .isEmpty( signature ) )
        {
            return false;
        }

        // Android's Base64.decode throws IllegalArgumentException on malformed input, and that
        // exception is not caught in this method.
        byte[] decoded =
                Base64
                        .decode(
                                signature,
                                Base64.DEFAULT );

        String xmlString = null;

        try
        {
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run. If it did run, verification would return false.
            xmlString =
                    new String(
                            decoded,
                            "UTF-8" );
        }
        catch ( UnsupportedEncodingException exc )
        {
            Logger2.error(
                    "Missing UTF-8 encoding",
                    exc );

            return false;
        }

        XmlSignature xmlSignature =
                XmlSignature.parse(
                        xmlString );

        // A null parse result counts as failed verification.
        if ( xmlSignature == null )
        {
            return false;
        }

        String personalNumber = null;

        // With input on, the expected number is the one currently typed. Otherwise it comes from
        // server user info, and it stays null when there is none.
        if ( this.personalNumberEnabled )
        {
            personalNumber =
                    this
                            .getSavedCredentials( )
                            .getPersonalNumber( );
        }
        else if ( userInfo != null )
        {
            personalNumber =
                    userInfo
                            .get(
                                    UserField
                                            .PersonalNumber );
        }

        // The plugin's test flag is passed along with the expected number. The check itself is
        // done by XmlSignature.
        boolean valid =
                xmlSignature
                        .validate(
                                personalNumber,
                                this.autoStart );

        return valid;
    }

    @Override
    protected int getLayoutId()
    {
        return
                LayoutResIds.loginLayoutId;
    }

    @Override
    protected void cancelAuthorization()
    {
        // The base cancellation runs first. Then any task started by performLogin is cancelled.
        super
                .cancelAuthorization( );

        if ( this.loginTask != null )
        {
            this
                    .loginTask
                    .cancel( true );
        }
    }

    @Override
    protected void setFieldsEnabled(boolean enable)
    {
        super
                .setFieldsEnabled( enable );

        // Null when the layout has no such view, or before onCreateView has run.
        if ( this.rememberDeviceCheckBox != null )
        {
            this
                    .rememberDeviceCheckBox
                    .setEnabled( enable );
        }
    }

    @Override
    public void onViewCreated(
            View view, Bundle savedInstanceState)
    {
        super
                .onViewCreated(
                        view,
                        savedInstanceState );

        // The info text and number field are shown only when input is on. Otherwise they keep the
        // visibility set by the layout.
        if ( this.personalNumberEnabled )
        {
            View infoText =
                    findInfoText( view );

            if ( infoText != null )
            {
                infoText
                        .setVisibility(
                                View.VISIBLE );
            }

            View ectxPinCode =
                    this
                            .findPersonalNumberField(
                                    view );

            if ( ectxPinCode != null )
            {
                ectxPinCode
                        .setVisibility(
                                View.VISIBLE );
            }

            // In this branch input is on, so the inherited remember checkbox is made visible if it
            // exists.
            this
                    .updateFieldVisibility(
                            true );
        }
    }

    @Override
    protected void onCredentialsPrefilled( )
    {
        super
                .onCredentialsPrefilled( );

        // A fresh store starts with a null number and remember set to true. loadCredentials then
        // fills it from what is stored for this plugin id.
        BankIdCredentials result =
                new BankIdCredentials( );

        AuthPrefs
                .loadCredentials(
                        this.getContext( ),
                        this.pluginId,
                        result );

        TextView pinCodeView =
                this
                        .findPersonalNumberField(
                                this.getView( ));

        if ( pinCodeView != null )
        {
            // TextView.setText with a null number shows an empty field.
            pinCodeView
                    .setText(
                            result
                                    .getPersonalNumber( ) );
        }

        if ( this.rememberDeviceCheckBox != null )
        {
            this.rememberDeviceCheckBox
                    .setChecked(
                            result
                                    .getRememberDevice( ) );
        }
    }

    @Override
    protected int getInputType()
    {
        // A numeric keyboard suits the twelve-digit check in performLogin.
        return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    protected String getProgressMessage()
    {
        return
                getString(
                        StringRes.PROGRESS_MESSAGE );
    }

    @Override
    protected CharSequence getUsernameHint() {
        return
                getString(
                        StringRes.USERNAME_HINT );
    }
}
