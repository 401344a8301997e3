package se.evrivik.lib.mapfragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import logging.Logger2;

/**
 * Helper fragment that keeps pending activity results and busy dialog state for its clients.
 * <p>
 * Clients are identified by TaskClientIds instead of request codes. The id identifies the OWNER of a task, and the
 * same id can be used to show and dismiss the owner's busy dialog.
 */
public class TaskHelperFragment
        extends Fragment
{
    /**
     * Parcelable holding startActivityForResult results.
     */
    private static class ActivityResultEntry
            implements Parcelable
    {
        public static final Parcelable.Creator<ActivityResultEntry> CREATOR =
                new Parcelable.Creator<ActivityResultEntry>()
                {
                    public ActivityResultEntry createFromParcel( Parcel in )
                    {
                        return new ActivityResultEntry( in );
                    }

                    public ActivityResultEntry[] newArray( int size )
                    {
                        return new ActivityResultEntry[size];
                    }
                };

        /**
         * Request code used to identify the initiater activity.
         */
        private final int requestCode;

        /**
         * Result code from the initiater activity.
         */
        private final int resultCode;

        /**
         * Optional data parcelable.
         */
        private final Intent data;

        public int getRequestCode()
        {
            return requestCode;
        }

        public int getResultCode()
        {
            return resultCode;
        }

        public Intent getData()
        {
            return data;
        }

        public int describeContents()
        {
            return 0;
        }

        public void writeToParcel( Parcel out, int flags )
        {
            out.writeInt( requestCode );
            out.writeInt( resultCode );
            out.writeParcelable( data, 0 );
        }

        private ActivityResultEntry( Parcel in )
        {
            requestCode = in.readInt();
            resultCode = in.readInt();
            data = in.readParcelable( null );
        }

        public ActivityResultEntry( int requestCode, int resultCode, Intent data )
        {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * Keeps state for results of started activities. While holding results it will also hold
     * onto a reference to currently active Fragment.
     */
    private static class PendingTaskResults
            implements Parcelable
    {
        public static final Creator<PendingTaskResults> CREATOR =
                new Creator<PendingTaskResults>()
                {
                    public PendingTaskResults createFromParcel( Parcel in )
                    {
                        return new PendingTaskResults( in );
                    }

                    public PendingTaskResults[] newArray( int size )
                    {
                        return new PendingTaskResults[size];
                    }
                };

        /**
         * The currently active fragment. Null while the client is detached.
         */
        private Fragment fragment;

        /**
         * Populated when a result has arrived and the Fragment is null.
         */
        private final ArrayList results = new ArrayList();

        public void addResult( ActivityResultEntry erCopy )
        {
            results.add( erCopy );
        }

        public void clearResults()
        {
            results.clear();
        }

        public Fragment getFragment()
        {
            return fragment;
        }

        /**
         * Get the list of result. The result entries will be ActivityResultEntry.
         *
         * @return The list of waiting results. Never null.
         */
        public Collection getResults()
        {
            return results;
        }

        public void setFragment( Fragment fragment )
        {
            this.fragment = fragment;
        }

        public int describeContents()
        {
            return 0;
        }

        public void writeToParcel( Parcel out, int flags )
        {
            out.writeTypedList( results );
        }

        private PendingTaskResults( Parcel in )
        {
            results.clear();
            in.readTypedList( results, ActivityResultEntry.CREATOR );
        }

        public PendingTaskResults()
        {
        }
    }

    /**
     * Pending results per client id. Saved with the instance state.
     */
    private final SparseArray taskResults = new SparseArray<>();

    /**
     * Tags of the currently active dialogs. Saved with the instance state.
     */
    private ArrayList activeDialogTags = new ArrayList<>();

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Internal implementation">

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="BusyDialogFragment internal implementation">

    /**
     * Modal progress dialog shown while a client is busy.
     */
    public static class BusyDialogFragment
            extends DialogFragment
    {
        // ------------------------------------------------------------------------------------<editor-fold desc="Utilities">

        /**
         * Generate a tag string used to identify this dialog.
         *
         * @param clientId The client owning the dialog.
         *
         * @return The generated tag. Never null.
         */
        public static String tagFor( TaskClientId clientId )
        {
            return String.format( Locale.US, "se.evrivik.lib.mfr.TaskHelper.BusyDialog.%d", clientId.getId() );
        }

        // ------------------------------------------------------------------------------------</editor-fold>

        // ------------------------------------------------------------------------------------<editor-fold desc="BusyDialogFragment Component event overrides">

        @Override
        public void onResume()
        {
            super.onResume();

            // Close the dialog when the helper no longer marks it active.
            TaskHelperFragment th = ((MainBaseActivity)getActivity()).getFragmentHelper();
            if ( ( th != null ) && !th.isDialogActive( getTag() ) )
                dismiss();
        }

        // ------------------------------------------------------------------------------------</editor-fold>

        // ------------------------------------------------------------------------------------<editor-fold desc="Implementation">

        @Override
        public Dialog onCreateDialog( Bundle savedInstanceState )
        {
            String message ;
            ProgressDialog ad = new ProgressDialog( getActivity() );
            Bundle args = getArguments();

            message = args.getString( "se.evrivik.lib.mfr.TaskHelper.BusyDialog.FragmentArgMessage" );
            if ( message != null )
                ad.setTitle( message );

            ad.setCancelable( false );
            ad.setCanceledOnTouchOutside( false );
            return ad;
        }

        // ------------------------------------------------------------------------------------</editor-fold>

    }// class BusyDialogFragment
    // ----------------------------------------------------------------------------------------------------------</editor-fold>

    // ------------------------------------------------------------------------------------------------------</editor-fold>

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Static usage">

    /**
     * Get the task helper fragment of the fragment manager, creating and adding it when missing.
     *
     * @param fm The fragment manager to look up or add the helper in.
     *
     * @return The helper fragment. Never null.
     */
    public static TaskHelperFragment getOrCreate( FragmentManager fm )
    {
        TaskHelperFragment fragment = (TaskHelperFragment)fm.findFragmentByTag( "TaskHelper" );

        if ( fragment == null )
        {
            fragment = new TaskHelperFragment();
            fragment.setRetainInstance( true );

            fm.beginTransaction().add( fragment, "TaskHelper" ).commit();
        }

        return fragment;
    }

    // ------------------------------------------------------------------------------------------------------</editor-fold>

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="TaskHelperFragment Component event overrides">

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        if ( savedInstanceState != null )
        {
            taskResults.clear();
            int[] ids = savedInstanceState.getIntArray( "TaskHelperResults" );
            for ( int i : ids )
            {
                PendingTaskResults ptr = savedInstanceState.getParcelable( "TaskHelperResult_" + i );
                taskResults.put( i, ptr );
                TaskClientId.nextId = Math.max( TaskClientId.nextId, i + 1 );
            }

            activeDialogTags = savedInstanceState.getStringArrayList( "TaskHelperActiveDialogTags" );
        }
    }

    @Override
    public void onSaveInstanceState( Bundle out )
    {
        super.onSaveInstanceState( out );
        int[] ids = new int[taskResults.size()];
        for ( int i = 0; i < taskResults.size(); i++ )
        {
            ids[i] = taskResults.keyAt( i );
            out.putParcelable( "TaskHelperResult_" + ids[i], (Parcelable)taskResults.valueAt( i ) );
        }

        out.putIntArray( "TaskHelperResults", ids );
        out.putStringArrayList( "TaskHelperActiveDialogTags", activeDialogTags );
    }

    // ----------------------------------------------------------------------------------------------------------</editor-fold>

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Implementation">

    /**
     * Forget the pending results of a client.
     *
     * @param clientId Used to identify the calling activity/fragment.
     */
    public void unregisterClient( TaskClientId clientId )
    {
        taskResults.remove( clientId.getId() );
    }

    // ------------------------------------------------------------------------------------------------------<editor-fold desc="ActivityResultsClient implementation">

    /**
     * Get or generate a new client ID. The id will remain fixed during activity or fragment recreation.
     *
     * @param savedInstanceState The dynamic instance state form onCreate. Can be null when the initial
     *               activity or fragment is created.
     *
     * @return The new id.
     */
    public TaskClientId createClientId( Bundle savedInstanceState )
    {
        TaskClientId clientId;

        if ( savedInstanceState == null )
            clientId = new TaskClientId();
        else
            clientId = new TaskClientId( savedInstanceState.getInt( "TaskHelperClientFragmentId" ) );

        return clientId;
    }

    /**
     * Close and dismiss the busy dialog of a client and mark it inactive.
     *
     * @param clientId The client owning the dialog.
     * @param fm  The fragment manager holding the dialog, or null to use this helper's own manager.
     */
    public void dismissBusyDialog( TaskClientId clientId, FragmentManager fm )
    {
        BusyDialogFragment bdf;
        if ( fm == null )
            fm = getParentFragmentManager();

        String tag = BusyDialogFragment.tagFor( clientId );

        setDialogActive( tag, false );
        bdf = (BusyDialogFragment)fm.findFragmentByTag( tag );

        if ( ( bdf != null ) && ( bdf.isAdded() ) && !fm.isStateSaved() )
            bdf.dismiss();
    }

    /**
     * Check whether a dialog is marked active.
     *
     * @param tag The TAG string identifying the dialog.
     *
     * @return True if the dialog is marked active.
     */
    public boolean isDialogActive( String tag )
    {
        return activeDialogTags.contains( tag );
    }

    /**
     * Clear the fragment reference of a client. Results arriving meanwhile are kept until it attaches again.
     *
     * @param fragment The calling fragment.
     * @param clientId  Used to identify the calling activity/fragment.
     */
    public void detachFragment( Fragment fragment, TaskClientId clientId )
    {
        PendingTaskResults ptr = (PendingTaskResults)taskResults.get( clientId.getId() );
        if ( ptr != null )
            ptr.setFragment( null );
    }

    /**
     * Restore a fragment reference to its pending results.
     * <p>
     * The Fragment refererence must be restored to the previously generated task id.
     *
     * @param fragment The calling fragment.
     * @param clientId Used to identify the calling activity/fragment.
     */
    public void attachFragment( Fragment fragment, TaskClientId clientId )
    {
        // Register a fragment with the helper and send all pending task results.
        PendingTaskResults ptr = (PendingTaskResults)taskResults.get( clientId.getId() );
        if ( ptr == null )
        {
            ptr = new PendingTaskResults();
            ptr.setFragment( fragment );
            taskResults.put( clientId.getId(), ptr );
        }
        else
        {
            ptr.setFragment( fragment );
            for ( ActivityResultEntry aer : (Collection<ActivityResultEntry>)ptr.getResults() )
                fragment.onActivityResult( aer.getRequestCode(), aer.getResultCode(), aer.getData() );
            ptr.clearResults();
        }
    }

    /**
     * Save the state of the client ID to the bundle. The state is not handled by the helper but may be used as the
     * 'savedInstance' parameter when getting the client id.
     *
     * @param outState     The bundle used in a onSaveInstanceState.
     * @param clientId The id used when creating or verifying the client id.
     */
    public void saveClientId( Bundle outState, TaskClientId clientId )
    {
        outState.putInt( "TaskHelperClientFragmentId", clientId.getId() );
    }

    /**
     * Deliver an activity result to a client. The result is kept until the client attaches if its fragment is
     * currently detached.
     *
     * @param clientId The client id used.
     * @param requestCode The value originally sent to startActivityForResult.
     * @param resultCode  Result value from the called activity.
     * @param data        Optional result data.
     */
    public void deliverResult( TaskClientId clientId, int requestCode, int resultCode, Intent data )
    {
        PendingTaskResults ptr = (PendingTaskResults)taskResults.get( clientId.getId() );

        if ( ptr != null )
        {
            Fragment fragment = ptr.getFragment();
            if ( fragment != null )
                fragment.onActivityResult( requestCode, resultCode, data );
            else
                ptr.addResult( new ActivityResultEntry( requestCode, resultCode, data ) );
        }
        else
        {
            Logger2.warn( "No fragment registered for task result to id: " + clientId.getId() );
        }
    }

    // ------------------------------------------------------------------------------------------------------</editor-fold>

    // ------------------------------------------------------------------------------------------------------<editor-fold desc="Dialog utilties">

    /**
     * Mark a dialog as active or inactive.
     *
     * @param tag       The TAG used to identify the dialog.
     * @param isActive   Whether the dialog is active.
     */
    public void setDialogActive( String tag, boolean isActive )
    {
        if ( isActive )
        {
            if ( !activeDialogTags.contains( tag ) )
                activeDialogTags.add( tag );
        }
        else
        {
            activeDialogTags.remove( tag );
        }
    }

    /**
     * Show the busy dialog with a string resource.
     *
     * @param resId Resource for the display message.
     * @param clientId    Used to identify the owning activity/fragment.
     * @param fm     Can be null to use this helper's own manager.
     */
    public void showBusyDialogById(
            int resId,
            TaskClientId clientId,
            FragmentManager fm )
    {
        showBusyDialog( getString( resId ), clientId, fm );
    }

    /**
     * Display a modal busy dialog initiated by this helper.
     *
     * @param message Diaplay message.
     * @param clientId The client data. The implementation uses state in the helper to identify the client state.
     * @param fm  Can be null to use this helper's own manager.
     */
    public void showBusyDialog(
            String message,
            TaskClientId clientId,
            FragmentManager fm )
    {
        BusyDialogFragment bdf;
        if ( fm == null )
            fm = getParentFragmentManager();

        String tag = BusyDialogFragment.tagFor( clientId );

        setDialogActive( tag, true );
        bdf = new BusyDialogFragment();
        Bundle b = new Bundle();
        b.putString( "se.evrivik.lib.mfr.TaskHelper.BusyDialog.FragmentArgMessage", message );
        bdf.setArguments( b );
        bdf.show( fm, tag );
    }

    // ------------------------------------------------------------------------------------------------------</editor-fold>

    /**
     * Utility class for generating a unique ID which can be used for Activity and Loader task results.
     */
    public static class TaskClientId
    {
        /**
         * Next generated ID. The first possible generated ID is always 1.
         */
        private static int nextId = 1;

        /**
         * The ID of this client id.
         */
        private int id;

        /**
         * Generate a new unique ID for the current application context.
         */
        private TaskClientId()
        {
            this.id = nextId++;
        }

        /**
         * To recreate ids from saved instance state.
         *
         * @param id The saved id.
         */
        private TaskClientId( int id )
        {
            this.id = id;
            nextId = Math.max( nextId, id + 1 );
        }

        private int getId()
        {
            return id;
        }
    }

// ----------------------------------------------------------------------------------------------------------</editor-fold>

}// class TaskHelperFragment
