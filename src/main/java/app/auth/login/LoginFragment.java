/*
 * Drives login for the plugin by one of two methods: BankID, which runs the superclass flow, or a
 * customer id with a password. The enabled methods come from the plugin and can then be narrowed
 * by fragment arguments; the radio group sets loginType, which picks the visible panel and how
 * performLogin proceeds. Both paths send a LoginTask under loginRequestCode and handle its result
 * in onActivityResult. A successful result is parsed into AuthData by applyUserData; an
 * ambiguous-user result opens SelectUserDialog, whose choice returns under selectUserRequestCode
 * and starts a second LoginTask. BankID user id, personal number, signature and OCSP response
 * survive recreation through the saved instance state.
 */
package app.auth.login;

import app.media.FragmentIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.EnumMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AuthData;
import app.auth.AuthPrefs;
import app.auth.AuthResult;
import app.auth.credentials.BankIdCredentials;
import app.auth.credentials.BankIdLoginFragment;
import app.auth.credentials.UserField;
import app.auth.login.Credentials.LoginType;
import logging.Logger2;
import app.media.JsonUtil;

import se.evrivik.lib.cgi.pfu.PfuAuthPlugin;

/**
 * Fragment handling PFU login.
 */
public class LoginFragment extends BankIdLoginFragment<PfuAuthPlugin> {
    /**
     * Request codes are derived from fixed strings through FragmentIds.requestCode so
     * onActivityResult can tell LoginTask results apart from user selections made in
     * SelectUserDialog.
     */
    private static final int loginRequestCode =             FragmentIds.requestCode("se.evrivik.lib.cgi.pfu.PfuLoginFragment.PfuLogin");
    private static final int selectUserRequestCode =        FragmentIds.requestCode("se.evrivik.lib.cgi.pfu.PfuLoginFragment.SelectUser");

    /**
     * These start from the plugin's flags and can be overridden by arguments in onCreate;
     * onViewCreated hides the type selector unless both flags are true.
     */
    private boolean bankIdEnabled;
    private boolean userPwdEnabled;
    private Uri loginUri;
    /**
     * Current login method, first set in onCreateView; performLogin, updateLoginViews,
     * updateFieldVisibility and resolveEnabledFlag all switch on it, so they expect the view to
     * have been created.
     */
    private LoginType loginType;
    /**
     * These four BankID values are written to the bundle in onSaveInstanceState and read back in
     * onCreate, so a retry after recreation still has them.
     */
    private String bankIdUserId;
    private String bankIdPersonalNumber;
    private String bankIdSignature;
    private String bankIdOcspResponse;
    private View bankIdPanel;
    private View userPwdPanel;
    private EditText passwordInput;
    private TextView messageView2;
    private EditText personalNumberInput;
    private CheckBox rememberCheckBox3;
    private TextView customerIdLabel;
    private EditText customerIdInput;
    private TextView passwordLabel;
    private RadioGroup loginTypeGroup;
    //=============================================================================================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PfuAuthPlugin plugin = getPlugin();
        if (plugin != null) {
            // Every LoginTask posts to this URI; if the plugin is null it stays null.
            loginUri = Uri.parse(plugin.getLoginUri());
            bankIdEnabled = plugin.isBankIdEnabled();
            userPwdEnabled = plugin.isUserPwdEnabled();
        }
        Bundle args = getArguments();
        if (args != null) {
            // An argument replaces the plugin flag only when its key is present; the second
            // parameter keeps the plugin value otherwise. LoginOptionsFragment passes
            // userpwd_enabled=false when BankID is chosen, leaving only bankIdEnabled true.
            bankIdEnabled = args.getBoolean("bankid_enabled", bankIdEnabled);
            userPwdEnabled = args.getBoolean("userpwd_enabled", userPwdEnabled);
        }
        // Keys that were absent when saving come back as null, matching the null checks in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            bankIdUserId= savedInstanceState.getString("BankIDUserId");
            bankIdPersonalNumber= savedInstanceState.getString("BankIDPersonalNumber");
            bankIdSignature= savedInstanceState.getString("BankIDSignature");
            bankIdOcspResponse = savedInstanceState.getString("BankIDOcspResponse");
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.login_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Prefers BankID when it is enabled, with isAutoStart choosing BankIdTest over BankId;
        // otherwise user/password. onCredentialsPrefilled may change this later.
        loginType = (bankIdEnabled)
                ? (isAutoStart() ? LoginType.BankIdTest : LoginType.BankId)
                : LoginType.UserPassword;

        loginTypeGroup = v.findViewById(IdRes.login_type_group);
        // The radio button is checked before the listener is attached, so this check does not call
        // updateLoginViews while bankIdPanel and userPwdPanel are still unassigned.
        switch (loginType) {
            case BankId:
            case BankIdTest:
                loginTypeGroup.check(IdRes.login_type_bankid);
                break;
            case UserPassword:
                loginTypeGroup.check(IdRes.login_type_user_password);
                break;
        }

        loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking BankID derives the test or normal variant from isAutoStart again; the
                // chosen panel is shown at once.
                if (checkedId == IdRes.login_type_bankid)
                    loginType = (isAutoStart()) ? LoginType.BankIdTest : LoginType.BankId;
                else if (checkedId == IdRes.login_type_user_password)
                    loginType = LoginType.UserPassword;
                updateLoginViews();
            }
        });

        bankIdPanel = v.findViewById(IdRes.bankid_panel);
        userPwdPanel = v.findViewById(IdRes.user_password_panel);
        messageView2 = findInfoText(v);
        personalNumberInput = findPersonalNumberField(v);
        rememberCheckBox3 = v.findViewById(IdRes.remember_checkbox);
        // Remembering defaults to on; onCredentialsPrefilled replaces it with the stored setting.
        rememberCheckBox3.setChecked(true);
        customerIdLabel = v.findViewById(IdRes.customer_id_label);
        customerIdInput = v.findViewById(IdRes.customer_id);
        passwordLabel = v.findViewById(IdRes.password_label);
        passwordInput = v.findViewById(IdRes.password);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageView2.setText(StringRes.bankid_info);
        personalNumberInput.setHint(StringRes.personal_number_hint);

        customerIdLabel.setText(StringRes.customer_id_label);
        customerIdInput.setHint(StringRes.customer_id_hint);
        passwordLabel.setText(StringRes.password_label);

        TextView customerIdLookup = view.findViewById(IdRes.lookup_customer);
        if (customerIdLookup != null) {
            // The lookup link appears only when isPluginEnabled2 returns true; clicking it runs
            // lookupCustomer.
            customerIdLookup.setVisibility((isPluginEnabled2())? View.VISIBLE: View.GONE);
            customerIdLookup.setText(StringRes.lookup_customer);
            customerIdLookup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lookupCustomer();
                }
            });
        }

        // With only one method enabled, or none, there is nothing to choose, so the selector is
        // hidden; with BankID as the single method its logo is shown in its place.
        if (! bankIdEnabled || ! userPwdEnabled) {
            loginTypeGroup.setVisibility(View.GONE);

            if (bankIdEnabled) {
                View logo = view.findViewById(IdRes.bankid_logo);
                if (logo != null) {
                    logo.setVisibility(View.VISIBLE);
                }
            }
        }

        // Applies the initial panel and button visibility for loginType.
        updateLoginViews();
    }
    //=============================================================================================

    @Override
    protected String getTitleText() {
        return getString(StringRes.login_title);
    }

    //=============================================================================================

    @Override
    protected Credentials getSavedCredentials() {
        // Joins the superclass BankID credentials with whatever is typed in the customer id and
        // password fields right now, plus the stored BankID user id, signature and OCSP response.
        // Reading the fields directly means it needs the view to exist.
        BankIdCredentials bankIdCredentials = super.getSavedCredentials();
        app.auth.Credentials userPwdCredentials = new app.auth.Credentials(
                customerIdInput.getText().toString(),
                passwordInput.getText().toString());
        Credentials result = new Credentials(loginType, bankIdUserId, bankIdCredentials, userPwdCredentials);
        result.setSignature(bankIdSignature);
        result.setOcspResponse(bankIdOcspResponse);
        return result;
    }

    @Override
    protected void onCredentialsPrefilled() {
        // Stored credentials are loaded into a fresh object, and the saved login type then
        // replaces the one chosen in onCreateView.
        Credentials credentials = new Credentials();
        AuthPrefs.loadCredentials(getActivity(), pluginId, credentials);

        loginType = credentials.getLoginType();

        /*
         * Make sure we enforce limitations on which login types are active
         */
        switch (loginType) {
            // A saved type that is no longer enabled is swapped for the other one: for example, a
            // stored UserPassword with userPwdEnabled false becomes BankId, or BankIdTest when
            // isAutoStart is true.
            case BankId:
            case BankIdTest:
                if (! bankIdEnabled)
                    loginType = LoginType.UserPassword;
                break;
            case UserPassword:
                if (! userPwdEnabled)
                    loginType = (isAutoStart())? LoginType.BankIdTest: LoginType.BankId;
                break;
        }
        // The null checks cover a call made before onCreateView has found the views; the restored
        // values are still kept in the fields.
        if (loginTypeGroup != null) {
            switch (loginType) {
                case BankId:
                case BankIdTest:
                    loginTypeGroup.check(IdRes.login_type_bankid);
                    break;
                case UserPassword:
                    loginTypeGroup.check(IdRes.login_type_user_password);
                    break;
            }
        }

        // The stored username becomes the BankID user id passed into every later Credentials.
        bankIdUserId = credentials.getUsername();
        bankIdPersonalNumber = credentials.getPersonalNumber();
        if (personalNumberInput != null)
            personalNumberInput.setText(bankIdPersonalNumber);

        if (rememberCheckBox3 != null)
            rememberCheckBox3.setChecked(credentials.getRememberDevice());

        // The plain username and password refill the user/password panel.
        if (customerIdInput != null)
            customerIdInput.setText(credentials.getPlainUsername());
        if (passwordInput != null)
            passwordInput.setText(credentials.getPlainPassword());
    }

    @Override
    protected String getLoginErrorMessage() {
        return getString(StringRes.login_error);
    }

    @Override
    protected String getProgressMessage() {
        return getString(StringRes.login_progress);
    }

    @Override
    protected CharSequence getRememberLabel() {
        return getString(StringRes.remember_me);
    }
    //=============================================================================================


    //=============================================================================================

    @Override
    protected void performLogin() {
        // BankID types hand off to the superclass flow. User/password goes straight to a LoginTask
        // once both fields are non-empty; for example, a filled customer id with an empty password
        // shows credentials_missing and sends nothing.
        Credentials credentials = getSavedCredentials();
        switch (credentials.getLoginType()) {
            case BankId:
            case BankIdTest:
                super.performLogin();
                break;
            case UserPassword:
                if (TextUtils.isEmpty(credentials.getPlainUsername())
                        || TextUtils.isEmpty(credentials.getPlainPassword()))
                {
                    showError(getString(StringRes.credentials_missing));
                    return;
                }
                // The result returns to onActivityResult under loginRequestCode.
                new LoginTask(getNavigator(), callback, false, loginRequestCode, loginUri, credentials)
                        .execute();
                break;
        }
    }

    @Override
    protected void lookupCustomer() {
        // An empty customer id moves focus to the field and shows a short toast instead of opening
        // the lookup view.
        String userId = customerIdInput.getText().toString();
        if (TextUtils.isEmpty(userId)) {
            customerIdInput.requestFocus();
            Toast.makeText(getActivity(), StringRes.customer_id_required, Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle args = new Bundle();
        // The typed customer id is passed to the view opened by openView.
        args.putInt("view_type", 5);
        args.putString("customer_id", userId);
        openView(args);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only values that are set are written, so a restore reads absent keys as null.
        if (bankIdUserId != null)
            bundle.putString("BankIDUserId", bankIdUserId);
        if (bankIdPersonalNumber != null)
            bundle.putString("BankIDPersonalNumber", bankIdPersonalNumber);
        if (bankIdSignature!= null)
            bundle.putString("BankIDSignature", bankIdSignature);
        if (bankIdOcspResponse != null)
            bundle.putString("BankIDOcspResponse", bankIdOcspResponse);
    }

    @Override
    protected void setFieldsEnabled(boolean enabled) {
        // Each radio button is enabled or disabled one by one. The null checks allow calls made
        // before or without the view.
        super.setFieldsEnabled(enabled);

        if (loginTypeGroup != null) {
            for (int i=0; i< loginTypeGroup.getChildCount(); i++)
                loginTypeGroup.getChildAt(i).setEnabled(enabled);
        }
        if (personalNumberInput != null)
            personalNumberInput.setEnabled(enabled);
        if (rememberCheckBox3 != null)
            rememberCheckBox3.setEnabled(enabled);

        if (customerIdInput != null)
            customerIdInput.setEnabled(enabled);
        if (passwordInput != null)
            passwordInput.setEnabled(enabled);
    }

    @Override
    protected void updateFieldVisibility(boolean show) {
        // BankID keeps the superclass behaviour; user/password only shows or hides the login
        // button panel. Nothing happens before that panel exists.
        if (loginButtonPanel == null)
            return;

            switch (loginType) {
                case BankId: case BankIdTest:
                    super.updateFieldVisibility(show);
                    break;
                case UserPassword:
                    loginButtonPanel.setVisibility((show) ? View.VISIBLE : View.GONE);
                    break;
            }
        }

    @Override
    protected boolean resolveEnabledFlag(boolean showing) {
        // Only the BankID types use the superclass rule; user/password returns the showing flag
        // unchanged.
        switch (loginType) {
            case BankId:
            case BankIdTest:
                return super.resolveEnabledFlag(showing);
            default:
                return showing;
        }
    }

    /**
     * Locates the personal number field.
     * @param v the root view.
     * @return the located view or null.
     */
    @Nullable
    @Override
    protected EditText findPersonalNumberField(@Nullable View v) {
        // Returns null when no root view is given or the id is not in it.
        EditText field = null;
        if (v != null)
            field = v.findViewById(IdRes.personal_number);
        return field;
    }

    /**
     * Locates the info text field.
     * @param v the root view.
     * @return the located view or null.
     */
    @Nullable
    @Override
    protected TextView findInfoText(@Nullable View v) {
        // Returns null when no root view is given or the id is not in it.
        TextView field = null;
        if (v != null)
            field = v.findViewById(IdRes.info_text);
        return field;
    }

    private void updateLoginViews() {

        // Exactly one of the two panels is visible for any loginType, and the button visibility is
        // then reapplied through updateFieldVisibility.
        switch (loginType) {
            case BankId:
            case BankIdTest:
                userPwdPanel.setVisibility(View.GONE);
                bankIdPanel.setVisibility(View.VISIBLE);
                break;
            case UserPassword:
                bankIdPanel.setVisibility(View.GONE);
                userPwdPanel.setVisibility(View.VISIBLE);
                break;
        }
        updateFieldVisibility(true);
    }

    @Override
    protected void completeLogin(String personalNumber, String signature, EnumMap userData) {
        // Runs only after verifyLoginResponse accepts the BankID answer; otherwise
        // bankid_verification_failed is shown and no request is sent.
        if (verifyLoginResponse(personalNumber, signature, userData))
        {
            // Kept in fields so getSavedCredentials and onSaveInstanceState carry the values into
            // any later retry, such as the one after user selection.
            bankIdSignature = personalNumber;
            bankIdOcspResponse = signature;

            Credentials credentials = getSavedCredentials();
            // If no personal number was typed, the one from the BankID user data is used and
            // remembered, so a retry after SelectUserDialog can supply it again.
            if ((TextUtils.isEmpty(credentials.getPersonalNumber())) && (userData != null)) {
                credentials.setPersonalNumber((String) userData.get(UserField.PersonalNumber));
                bankIdPersonalNumber = credentials.getPersonalNumber();
            }
            credentials.setSignature(personalNumber);
            credentials.setOcspResponse(signature);
            new LoginTask(getNavigator(), callback, false, loginRequestCode, loginUri, credentials)
                    .execute();
        } else {
            showError(getString(StringRes.bankid_verification_failed));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The raw result code is mapped to a ResultCode; Ok, Unknown and AmbiguousUser each handle
        // the result and return, and every other value falls through to the message shown below
        // the switch.
        if (requestCode == loginRequestCode) {
            AuthResult authResult = AuthResult.LOGGED_IN;
            ResultCode resultCode1 = ResultCode.fromStatusCode(resultCode);
            switch (resultCode1) {
                case Ok:
                    // The server's JSON comes in an Intent extra. Any failure, including a missing
                    // extra or bad JSON, is logged and reported as login_failed rather than
                    // thrown.
                    String json = data.getStringExtra("LoginTaskExtraLoginResultJson");
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        AuthData authData = new AuthData(pluginId);
                        applyUserData(authData, jsonObject);
                        handleLoginResult(AuthResult.LOGGED_IN, authData, null);
                    } catch (Exception e) {
                        Logger2.error("Error parsing login result", e);
                        showError(getString(StringRes.login_failed));
                    }
                    return;
                case Unknown:
                    // The numeric code is passed as text with the SERVER_ERROR result.
                    handleLoginResult(AuthResult.SERVER_ERROR, null, Integer.toString(resultCode));
                    return;
                case AmbiguousUser:
                    showStatus(getString(StringRes.select_user_message));
                    json = data.getStringExtra("LoginTaskExtraLoginResultJson");
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Expects userdata.customers to be an array of objects, each with an id
                        // and a Base64, UTF-8 encoded name; the two arrays keep the same order so
                        // an index picks matching entries.
                        JSONArray customers = jsonObject.getJSONObject("userdata").getJSONArray("customers");
                        String[] userIds = new String[customers.length()];
                        String[] userNames = new String[customers.length()];
                        for (int i=0; i<customers.length(); i++) {
                            JSONObject customer = customers.getJSONObject(i);
                            userIds[i] = customer.getString("id");
                            String name = new String(Base64.decode(customer.getString("name"), Base64.NO_WRAP), "UTF-8");
                            // Each list label is formatted from the id and the decoded name.
                            userNames[i] = getString(StringRes.user_item_format, userIds[i], name);
                        }
                        SelectUserDialog dialog = new SelectUserDialog();
                        // Targeting this fragment makes the dialog's choice come back here with
                        // selectUserRequestCode.
                        dialog.setTargetFragment(this, selectUserRequestCode);

                        Bundle args = new Bundle();
                        args.putStringArray("user_ids", userIds);
                        args.putStringArray("user_names", userNames);
                        dialog.setArguments(args);
                        dialog.show(getActivity().getSupportFragmentManager(), "SelectUserDialog");
                    } catch (Exception e) {
                        Logger2.error("Error parsing ambiguous user data: " + json, e);
                        showError(getString(StringRes.login_failed));
                    }
                    return;
            }
            // Any other mapped code shows the message resource that ResultCode supplies for it.
            showError(getString(resultCode1.getMessageResId()));

        } else if (requestCode == selectUserRequestCode) {
            // A choice arrives as RESULT_OK with data; a cancel arrives as RESULT_OK without data,
            // giving no_user_selected; invalid dialog input arrives as RESULT_CANCELED, giving
            // login_failed.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String selectedUserId = data.getStringExtra(SelectUserDialog.SELECTED_USER_ID);
                    byte[] bytes;
                    try {
                        // The chosen id is sent Base64 encoded as the BankID user id; for example,
                        // "12" becomes bytes 0x31 0x32 and then "MTI=". The platform default
                        // charset is used only if UTF-8 is missing.
                        bytes = selectedUserId.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger2.error( "UTF-8 not available?!", e);
                        bytes = selectedUserId.getBytes();
                    }
                    bankIdUserId = Base64.encodeToString(bytes, Base64.NO_WRAP);

                    Credentials credentials = getSavedCredentials();
                    // The personal number may be empty in the fields, so the one kept from the
                    // BankID step is used before the second LoginTask.
                    if (TextUtils.isEmpty(credentials.getPersonalNumber()))
                        credentials.setPersonalNumber(bankIdPersonalNumber);
                    new LoginTask(getNavigator(), callback, false, loginRequestCode, loginUri, credentials)
                            .execute();
                } else
                    showError(getString(StringRes.no_user_selected));
            } else
                showError(getString(StringRes.login_failed));
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
    //=============================================================================================


    /**
     * Applies the login data returned by the server. User id and expiry are taken from the user
     * data when present; the token and external identifiers are always updated.
     *
     * @param authData the authorization data to update.
     * @param jsonObject a JSONObject received from server.
     * @throws JSONException if the JSON cannot be parsed.
     */
    static void applyUserData(AuthData authData, JSONObject jsonObject) throws JSONException {
        // User id and expiry come from the optional userdata object. The timeout is in seconds:
        // 1800 gives an expiry 1,800,000 ms from now, while a zero, negative or missing timeout
        // leaves the expiry as it was.
        JSONObject userData = jsonObject.optJSONObject("userdata");
        if (userData != null) {
            authData.setUserId(JsonUtil.getStringOrNull(userData, "customernumber"));

            long timeout = userData.optLong("timeout", -1);
            if (timeout > 0) {
                long expires = System.currentTimeMillis() + (timeout * 1_000);
                authData.setExpires(new Date(expires));
            }
        }
        // The token is set from the top-level token key whether or not userdata exists.
        authData.setToken(JsonUtil.getStringOrNull(jsonObject, "token"));

        // External identifiers are replaced, not merged: they are cleared first, so a response
        // without an authorization array leaves none.
        authData.clearExternalIdentifiers();
        JSONArray authorizations = jsonObject.optJSONArray("authorization");
        if (authorizations != null) {
            for (int i=0; i< authorizations.length(); i++)
                authData.addExternalIdentifier(authorizations.getString(i));
        }
    }
    //=============================================================================================

    /**
     * Dialog allowing a user to select which customer id to use.
     */
    public static class SelectUserDialog extends DialogFragment {
        /**
         * Intent extra key that carries the chosen id back to the target fragment.
         */
        static final String SELECTED_USER_ID = "SelectUserDialog.selectedUserId";

        /**
         * Gets the list of user id's assigned to this dialog.
         * @return an array of user id's.
         */
        private String[] getUserIds() {
            // Both getters assume arguments were set before the dialog is shown, as LoginFragment
            // does.
            return getArguments().getStringArray("user_ids");
        }
        //-----------------------------------------------------------------------------------------

        /**
         * Gets the list of user names assigned to this dialog.
         * @return an array of user names.
         */
        private String[] getUserNames() {
            return getArguments().getStringArray("user_names");
        }
        //-----------------------------------------------------------------------------------------

        @Override
        public void onCancel(DialogInterface dialog) {
            // A cancel is reported as RESULT_OK with no data, which LoginFragment turns into the
            // no_user_selected message.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
        //-----------------------------------------------------------------------------------------

        /**
         * Creates the dialog.
         */
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            String[] userIds = getUserIds();
            String[] userNames = getUserNames();

            // Both arrays must exist and have the same length, and the name list must not be
            // empty, because a tapped row's index is used directly on the id array; otherwise the
            // target receives RESULT_CANCELED.
            if ((userNames == null) || (userNames.length == 0) || (userIds == null) || (userIds.length != userNames.length)) {
                Logger2.warn("Invalid customer data!");
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                return null;
            }
            return new AlertDialog.Builder(getActivity())
                    .setTitle(StringRes.select_user_title)
                    .setItems(userNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent data = new Intent();
                            // The row index picks the id built at the same position as the name.
                            data.putExtra(SELECTED_USER_ID, getUserIds()[which]);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                        }
                    })
                    .setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the dialog goes through onCancel, so the negative button
                            // and a back press report the same way.
                            requireDialog().cancel();
                        }
                    })
                    .setCancelable(true)
                    .create();
        }
        //-----------------------------------------------------------------------------------------
    }
}
