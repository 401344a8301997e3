/*
 * Base for background login tasks that report to a host fragment. Results travel as Intents whose
 * string extra holds a FaultStatus name. deliverResult maps OK to RESULT_OK and everything else to
 * -3, while progress goes out with result code -2 carrying a ProgressStatus name. When
 * sessionOwned is set, a busy dialog is shown before the task runs and dismissed after the result
 * is delivered.
 */
package app.auth.credentials;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import se.evrivik.lib.mapfragment.TaskHelperFragment;

public abstract class BaseLoginTask extends AsyncTask<Void, ProgressStatus, Intent>
{

	public BaseLoginTask( TaskHelperFragment host,
			TaskHelperFragment.TaskClientId clientId, boolean sessionOwned,
			int requestCode, BankIdCredentials options )
	{
		this.host = host;
		callback = clientId;
		this.sessionOwned = sessionOwned;
		this.requestCode = requestCode;
		this.options = options;
	}

	protected Intent createResultIntent( FaultStatus status )
	{
		Intent data = new Intent();
		// Stores the constant's name, not its ordinal, so deliverResult can rebuild it with
		// valueOf.
		data.putExtra( "LoginTaskExtraLoginResultName", status.name() );
		return data;
	}

	protected void deliverResult( Intent data )
	{
		FaultStatus status = FaultStatus.valueOf( data.getStringExtra( "LoginTaskExtraLoginResultName" ) );
		int resultCode = (status == FaultStatus.OK ? Activity.RESULT_OK : -3);
		try
		{
			host.deliverResult( callback, requestCode, resultCode, data );
		}
		finally
		{
			if (sessionOwned)
				host.dismissBusyDialog( callback, null );
		}
	}

	protected void publishProgressResult( ProgressStatus... status )
	{
		if (status != null && status.length != 0)
		{
			Intent data = new Intent();
			data.putExtra( "LoginTaskExtraProgressStatusName",
					status[ status.length - 1 ].name() );
			host.deliverResult( callback, requestCode,
					-2, data );
		}
	}

	@Override
	protected void onPostExecute( Intent result )
	{
		deliverResult( result );
	}

	@Override
	protected void onPreExecute()
	{
		if (sessionOwned)
			host.showBusyDialogById( StringRes.busyDialogMessage, callback, null );
	}

	@Override
	protected void onProgressUpdate( ProgressStatus... values )
	{
		ProgressStatus[] status = (ProgressStatus[])values;
		publishProgressResult( status );
	}

	protected final TaskHelperFragment host;
	protected final TaskHelperFragment.TaskClientId callback;
	protected final boolean sessionOwned;
	protected final int requestCode;
	protected final BankIdCredentials options;

}
