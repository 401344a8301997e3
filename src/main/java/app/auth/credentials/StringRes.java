/*
 * Maps names for the e-ID login texts to Android string resource ids taken from the generated R
 * class when this class is initialised. Each field holds an id, not text; resolve it through a
 * Context or Resources to get the localized string.
 */
package app.auth.credentials;

import se.lanrador.app.extern.R;

/** Strings (string) of the e-ID login; they point at the generated R. */
public abstract class StringRes {
    /**
     * The first eight fields have constant-style names but, like the rest, are not final, so code
     * can reassign any of them at run time and readers then see the new id.
     */
    public static int COMPACT_TITLE = R.string.bankid_compact_title;
    public static int LOGIN_FAILED = R.string.bankid_login_failed;
    public static int LOGIN_TITLE = R.string.bankid_login_title;
    public static int LOGIN_TITLE_ALT = R.string.bankid_login_title_alt;
    public static int PERSONAL_NUMBER_INVALID = R.string.bankid_personal_number_invalid;
    public static int PERSONAL_NUMBER_REQUIRED = R.string.bankid_personal_number_required;
    public static int PROGRESS_MESSAGE = R.string.bankid_progress_message;
    public static int USERNAME_HINT = R.string.bankid_username_hint;
    /**
     * From here on, each field name is its resource name without the common prefix, written in
     * camel case; for example accessDeniedRpMessage reads bankid_access_denied_rp_message.
     */
    public static int accessDeniedRpMessage = R.string.bankid_access_denied_rp_message;
    public static int alreadyCollectedMessage = R.string.bankid_already_collected_message;
    public static int alreadyInProgressMessage = R.string.bankid_already_in_progress_message;
    public static int busyDialogMessage = R.string.bankid_busy_dialog_message;
    public static int cancelledMessage = R.string.bankid_cancelled_message;
    public static int certificateErrorMessage = R.string.bankid_certificate_error_message;
    public static int clientErrorMessage = R.string.bankid_client_error_message;
    public static int completeMessage = R.string.bankid_complete_message;
    public static int expiredTransactionMessage = R.string.bankid_expired_transaction_message;
    public static int internalErrorMessage = R.string.bankid_internal_error_message;
    public static int invalidParametersMessage = R.string.bankid_invalid_parameters_message;
    public static int noClientMessage = R.string.bankid_no_client_message;
    public static int okMessage = R.string.bankid_ok_message;
    /**
     * These three outstanding-transaction fields point at three separate resources, so the text
     * shown depends on which field a caller reads.
     */
    public static int outstandingTransactionAutostartMessage = R.string.bankid_outstanding_transaction_autostart_message;
    public static int outstandingTransactionMessage = R.string.bankid_outstanding_transaction_message;
    public static int outstandingTransactionV1Message = R.string.bankid_outstanding_transaction_v1_message;
    public static int retryMessage = R.string.bankid_retry_message;
    public static int startFailedExternalMessage = R.string.bankid_start_failed_external_message;
    public static int startFailedMessage = R.string.bankid_start_failed_message;
    public static int startedMessage = R.string.bankid_started_message;
    public static int unknownFaultMessage = R.string.bankid_unknown_fault_message;
    public static int unknownProgressMessage = R.string.bankid_unknown_progress_message;
    public static int userCancelMessage = R.string.bankid_user_cancel_message;
    public static int userReqMessage = R.string.bankid_user_req_message;
    public static int userSignMessage = R.string.bankid_user_sign_message;
}
