package app.auth.credentials;

/**
 * Outcomes of a login attempt, each paired with a message string resource id. LoginTask selects
 * constants by exact name from the server's fault Message, and BaseLoginTask restores them by name
 * from Intent extras, so renaming a constant changes both.
 */
public enum FaultStatus
{
	INVALID_PARAMETERS( StringRes.invalidParametersMessage ),
	ACCESS_DENIED_RP( StringRes.accessDeniedRpMessage ),
	RETRY( StringRes.retryMessage ),
	INTERNAL_ERROR( StringRes.internalErrorMessage ),
	ALREADY_COLLECTED( StringRes.alreadyCollectedMessage ),
	EXPIRED_TRANSACTION( StringRes.expiredTransactionMessage ),
	TIMEOUT( StringRes.alreadyCollectedMessage ),
	USER_CANCEL( StringRes.userCancelMessage ),
	CLIENT_ERR( StringRes.clientErrorMessage ),
	CERTIFICATE_ERR( StringRes.certificateErrorMessage ),
	CANCELLED( StringRes.cancelledMessage ),
	/** Failed to start BankID app automatically */
	START_FAILED( StringRes.startFailedMessage ),
	/**
	 * LoginTask reports this instead of START_FAILED when the device is not remembered.
	 */
	START_FAILED_EXTERNAL( StringRes.startFailedExternalMessage ),
	ALREADY_IN_PROGRESS( StringRes.alreadyInProgressMessage ),
	OK( StringRes.okMessage ),
	UNKNOWN( StringRes.unknownFaultMessage );

	public final int code;

	private FaultStatus( int code )
	{
		this.code = code;
	}
}
