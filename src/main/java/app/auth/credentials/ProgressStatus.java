package app.auth.credentials;

/**
 * Login progress states, each paired with a message string resource id. LoginTask selects them by
 * index from the server's number, so the declaration order is significant.
 */
public enum ProgressStatus
{
	COMPLETE( StringRes.completeMessage ),
	USER_SIGN( StringRes.userSignMessage ),
	OUTSTANDING_TRANSACTION( StringRes.outstandingTransactionMessage ),
	NO_CLIENT( StringRes.noClientMessage ),
	USER_REQ( StringRes.userReqMessage ),
	STARTED( StringRes.startedMessage ),
	OUTSTANDING_TRANSACTION_AUTOSTART( StringRes.outstandingTransactionAutostartMessage  ),
	OUTSTANDING_TRANSACTION_V1( StringRes.outstandingTransactionV1Message ),
	UNKNOWN( StringRes.unknownProgressMessage );

	public final int code;

	private ProgressStatus( int code )
	{
		this.code = code;
	}
}
