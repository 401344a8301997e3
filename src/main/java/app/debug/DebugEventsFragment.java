/*
 * Lists the events that the statistics store still holds as unreported, lets the user clear them
 * or send them at once, and shows one event's fields in a dialog when its row is tapped. onCreate
 * fetches the store and builds the adapter and click listener. onCreateView wires them to the
 * inflated list and buttons, and onResume calls loadEvents so the list is rebuilt each time the
 * screen comes back. Clearing and sending both finish by calling loadEvents, so the list is
 * reloaded from the store afterwards. A tap hands the record's fields as a string array to
 * EventDialogFragment, which maps them onto labels by position.
 */
package app.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.DebugPlugin;

import app.statistics.StatisticsDatabase;

/**
 * A fragment for showing a list of all pending events.
 */
public class DebugEventsFragment extends PluginHolder<DebugPlugin>
{
    /**
     * Built once in onCreate and reattached in every onCreateView, so a recreated view keeps the
     * same listener.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * The statistics store this screen reads and changes; it is set in onCreate, so the buttons
     * and loadEvents depend on onCreate having run.
     */
    private StatisticsDatabase eventLog;
    /**
     * Made in onCreate so it survives view recreation; each new list view is pointed at it again.
     */
    private EventAdapter adapter;
    private ListView listView;

    public DebugEventsFragment()
    {
    }

    private EventAdapter createAdapter()
    {
        return new EventAdapter(getActivity(), ResourceIdsTertiary.debugEventItem);
    }

    private AdapterView.OnItemClickListener createItemClickListener()
    {
        class ListClickAdapter implements AdapterView.OnItemClickListener
        {
            @SuppressWarnings( "unchecked" )
            @Override
            public void onItemClick( final AdapterView<?> a_parent, final View a_view, final int a_index, final long a_id )
            {
                // The row index equals the adapter position, so getItem returns the record drawn
                // in that row; the cast holds because loadEvents adds only EventRecord objects.
                showEventDialog( (StatisticsDatabase.EventRecord)adapter.getItem( a_index ) );
            }
        }
        return new ListClickAdapter();
    }

    @SuppressWarnings("unchecked")
    private void loadEvents()
    {
        // Replaces the adapter contents wholesale with the current unreported events rather than
        // merging, so removed or sent events disappear from the list.
        final List<StatisticsDatabase.EventRecord> events = eventLog.getUnreportedEvents();

        // Clearing first keeps records from piling up across repeated reloads; an empty result
        // leaves the adapter empty, and the list then shows its empty view.
        adapter.clear();
        for( StatisticsDatabase.EventRecord event : events )
        {
            adapter.add( event );
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by the adapter and the dialog; the view must contain a TextView with the given id, or
     * the cast or the call fails.
     */
    private static void setTextView(final String a_text, final int a_id, final View a_view )
    {
        ((TextView)a_view.findViewById( a_id )).setText( a_text );
    }

    /**
     * The array order here must match the labels array in EventDialogFragment.onCreateDialog,
     * because values are assigned to fields by index; the time is formatted here so the dialog
     * receives plain text.
     */
    private void showEventDialog( final StatisticsDatabase.EventRecord a_event )
    {
        final String[] args = { a_event.pluginId,
                                a_event.name,
                                a_event.origin,
                                a_event.orientation,
                                formatTime(getActivity(), a_event.time ),
                                a_event.args };

        final Bundle bundle = new Bundle();
        bundle.putStringArray( EventDialogFragment.EventValues, args );

        final EventDialogFragment dialog = new EventDialogFragment();
        dialog.setArguments( bundle );
        // Uses the activity's fragment manager, so the dialog is managed apart from this
        // fragment's view.
        dialog.show( getActivity().getSupportFragmentManager(), "EventDialog");
    }

    /**
     * The time is read as milliseconds since the epoch and printed in the default locale with a
     * short date style and a medium time style.
     */
    private static String formatTime(final Context a_context, final long a_time )
    {
        return DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.MEDIUM)
                .format( new Date( a_time) );
    }

    @Override
    public void onCreate( final Bundle a_savedInstanceState )
    {
        super.onCreate( a_savedInstanceState );

        // Kept for the fragment's lifetime; the button listeners and loadEvents all use this one
        // reference.
        eventLog = MfrApplication.getInstance().getTaskQueue();
        adapter = createAdapter();
        itemClickListener = createItemClickListener();
    }

    @Override
    public View onCreateView( final LayoutInflater a_inflater,
                              @Nullable final ViewGroup a_container,
                              @Nullable final Bundle a_savedInstanceState)
    {
        final View currentView = a_inflater.inflate( ResourceIdsTertiary.debugEvents, a_container, false );

        listView = (ListView)currentView.findViewById( ResourceIdsPrimary.eventList );
        // The empty view appears automatically whenever the adapter holds no items, for example
        // right after clearing.
        listView.setEmptyView( currentView.findViewById( ResourceIdsPrimary.eventListEmpty ) );
        listView.setAdapter( adapter );
        listView.setOnItemClickListener( itemClickListener );

        final View clearButton = currentView.findViewById( ResourceIdsPrimary.clearEventsButton );
        class ClearListener implements View.OnClickListener
        {
            @Override
            public void onClick( final View a_view )
            {
                // Removal happens before the reload, so the reload reads the store after the
                // delete.
                eventLog.removeUnreportedEvents();
                loadEvents();
            }
        }
        clearButton.setOnClickListener( new ClearListener() );

        final View sendButton = currentView.findViewById( ResourceIdsPrimary.sendEventsButton );
        class SendListener implements View.OnClickListener
        {
            @Override
            public void onClick( final View a_view )
            {
                class SendResultListener implements StatisticsDatabase.StatisticsListener
                {
                    @Override
                    public void onResult( final Result a_result )
                    {
                        // Reloads whenever the send reports back, regardless of the result value,
                        // so the list shows what remains unreported afterwards.
                        loadEvents();
                    }
                }
                // The send starts here and finishes through the listener callback, so the list is
                // not reloaded at click time itself.
                eventLog.sendImmediately( new SendResultListener() );
            }
        }
        sendButton.setOnClickListener( new SendListener() );
        return currentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloading on each resume picks up events added while the screen was hidden.
        loadEvents();
    }

    /**
     * Raw ArrayAdapter holding EventRecord objects; getView is overridden to fill several fields
     * per row, so the text view id passed to the superclass does not fill the rows here.
     */
    private class EventAdapter extends ArrayAdapter
    {
        private final int itemLayout;

        EventAdapter( final Context a_context, final int a_layout )
        {
            super( a_context, a_layout, ResourceIdsPrimary.eventName);
            itemLayout = a_layout;
        }

        @Override @NonNull
        public View getView( final int a_position,
                             @Nullable final View a_convertView,
                             @NonNull final ViewGroup a_parent )
        {
            View convertView = a_convertView;

            // Reuses a recycled row when the list offers one and inflates a new row only
            // otherwise, so every field below must be set each time to overwrite the old row's
            // text.
            if( convertView == null )
            {
                convertView = getActivity().getLayoutInflater().inflate( itemLayout, a_parent, false );
            }

            final StatisticsDatabase.EventRecord event = (StatisticsDatabase.EventRecord)getItem( a_position );

            // Rows are numbered from one: position 0 shows "1" and position 4 shows "5".
            setTextView( Integer.toString( a_position + 1 ), ResourceIdsPrimary.eventNumber, convertView );

            setTextView( event.pluginId, ResourceIdsPrimary.eventPluginId, convertView );

            setTextView( event.name, ResourceIdsPrimary.eventName, convertView );

            setTextView( event.origin, ResourceIdsPrimary.eventOrigin, convertView );

            setTextView( event.orientation, ResourceIdsPrimary.eventOrientation, convertView );

            setTextView( formatTime(convertView.getContext(), event.time), ResourceIdsPrimary.eventTime, convertView );

            // The list shows only a marker that arguments exist, while the full argument text
            // appears in the dialog. A null info leaves the field empty, which also clears text
            // left over from a recycled row.
            String info = null;
            if( event.args != null)
            {
                info = getContext().getString( ResourceIds.hasArguments);
            }
            setTextView( info, ResourceIdsPrimary.eventArgs, convertView );

            return convertView;
        }
    }

    /**
     * Public and static with a public no-argument constructor so the fragment manager can recreate
     * it; its only input is the string array in its arguments.
     */
    public static class EventDialogFragment extends DialogFragment
    {
        /**
         * Bundle key for the field array; the argument bundle is kept when the fragment manager
         * recreates the dialog.
         */
        static final String EventValues =
                "se.evrivik.lib.mfr.debug.EventDialogFragment.EventValues";

        public EventDialogFragment() {}

        @NonNull @Override
        public Dialog onCreateDialog( @Nullable final Bundle a_savedInstanceState )
        {
            // Expects at least as many values as there are labels below; a shorter array would
            // throw inside the loop.
            final String[] values = getArguments().getStringArray( EventValues );
            final View dialogView = getActivity().getLayoutInflater()
                                                 .inflate(ResourceIdsTertiary.debugEventDialog, null, false );

            // Position i of values goes to labels[i]: 0 plugin id, 1 name, 2 origin, 3
            // orientation, 4 time, 5 arguments.
            final int[] labels = {
                    ResourceIdsPrimary.eventPluginId,
                    ResourceIdsPrimary.eventName,
                    ResourceIdsPrimary.eventOrigin,
                    ResourceIdsPrimary.eventOrientation,
                    ResourceIdsPrimary.eventTime,
                    ResourceIdsPrimary.eventArgs
            };

            for( int i = 0; i < labels.length; i ++ )
            {
                setTextView( values[ i ], labels[ i ], dialogView );
            }

            // The OK button has no listener and only closes the dialog; being cancelable lets the
            // back key close it too.
            return new AlertDialog.Builder( getActivity() )
                    .setView( dialogView )
                    .setPositiveButton( ResourceIds.ok, null )
                    .setCancelable( true )
                    .create();
        }
    }
}
