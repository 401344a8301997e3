/*
 * Shows every entry of the app's default shared preferences sorted by key, and lets the user
 * delete one through a dialog. onResume calls loadEntries, which copies all entries into the
 * adapter and sorts them, and a tap passes the entry's key and value to PrefDialogFragment. The
 * dialog gets this fragment as its target with deleteRequestCode. After deleting the key it calls
 * this fragment's onActivityResult directly, which drops the matching row from the adapter without
 * rereading the preferences.
 */
package app.debug;

import app.media.FragmentIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.DebugPlugin;

/**
 * A fragment for showing a list of all shared preferences.
 */
public class DebugPreferencesFragment extends PluginHolder<DebugPlugin>
{
    /**
     * Request code the dialog passes back to onActivityResult; it lets that method tell a delete
     * result apart from other results, which go to the superclass.
     */
    private static final int deleteRequestCode =
            FragmentIds.requestCodeFor( "se.evrivik.lib.mfr.debug.DebugPreferencesFragment.DeletePref" );

    /**
     * Created once with ascending order, so entries are listed from lowest to highest key.
     */
    private static final Comparator keyComparator = createKeyComparator(true );

    private PrefAdapter adapter;
    private ListView listView;

    public DebugPreferencesFragment()
    {
    }

    /**
     * Compares entries by key only, casting keys to String, which holds for shared preference
     * keys. compareTo is case-sensitive and works by character code, so in ascending order "Zoom"
     * sorts before "alpha" and "alpha" before "beta".
     */
    private static Comparator createKeyComparator(final boolean ascending )
    {
        class EntryComparator implements Comparator<Map.Entry>
        {
            @SuppressWarnings( "unchecked" )
            @Override
            public int compare( final Map.Entry a_entry1, final Map.Entry a_entry2 )
            {
                if( ascending )
                {
                    return ((String )a_entry1.getKey()).compareTo((String)a_entry2.getKey());
                }
                return ((String )a_entry2.getKey()).compareTo( (String)a_entry1.getKey() );
            }
        }
        return new EntryComparator();
    }

    private AdapterView.OnItemClickListener createItemClickListener()
    {
        class ListClickAdapter implements AdapterView.OnItemClickListener
        {
            @SuppressWarnings( "unchecked" )
            @Override
            public void onItemClick( final AdapterView<?> a_parent, final View a_view, final int a_index, final long a_id )
            {
                // The cast holds because loadEntries adds only Map.Entry objects from the
                // preference map.
                showPrefDialog( (Map.Entry)adapter.getItem( a_index ) );
            }
        }
        return new ListClickAdapter();
    }

    private PrefAdapter createAdapter()
    {
        return new PrefAdapter(getActivity(), ResourceIdsTertiary.debugPreferenceItem);
    }

    /**
     * Values keep their stored types, such as Boolean, Integer, Float, Long, String or a set of
     * strings.
     */
    private Map getAllPrefs()
    {
        return PreferenceManager.getDefaultSharedPreferences( getActivity() ).getAll();
    }

    @SuppressWarnings("unchecked")
    private void loadEntries()
    {
        // Rebuilds the list from scratch each time, so changes made elsewhere since the last load
        // are picked up; an empty map leaves an empty list.
        final Map allPrefs = getAllPrefs();

        adapter.clear();
        for( Map.Entry entry : (Set<Map.Entry>)(allPrefs.entrySet()) )
        {
            adapter.add( entry );
        }
        // Sorting after all the adds puts the full set in key order; keys "c", "a", "b" end up as
        // a, b, c.
        adapter.sort( keyComparator );

        adapter.notifyDataSetChanged();
    }

    /**
     * The view must contain a TextView with the given id.
     */
    private static void setTextView( final String a_text,
                                     final int a_id,
                                     final View a_view )
    {
        ((TextView)a_view.findViewById( a_id )).setText( a_text );
    }

    private void showPrefDialog( final Map.Entry a_pref )
    {
        final Bundle args = new Bundle();

        // The value is turned into text so booleans, numbers and string sets fit in a String
        // argument; Boolean true becomes "true".
        args.putString( PrefDialogFragment.PrefKey, (String)a_pref.getKey() );
        args.putString( PrefDialogFragment.PrefValue, String.valueOf(a_pref.getValue()) );

        PrefDialogFragment dialog = new PrefDialogFragment();
        dialog.setArguments( args );
        // Setting the target lets the dialog report the deletion back to this fragment under
        // deleteRequestCode.
        dialog.setTargetFragment( this, deleteRequestCode );
        dialog.show( getActivity().getSupportFragmentManager(), "PrefDialog");
    }

    @Override
    public void onActivityResult( final int a_requestCode,
                                  final int a_resultCode,
                                  @Nullable final Intent a_data )
    {
        // Only results carrying deleteRequestCode are handled here; a missing intent or a result
        // other than RESULT_OK is ignored.
        if( a_requestCode == deleteRequestCode )
        {
            if( ( a_resultCode == Activity.RESULT_OK ) &&
                ( a_data != null ) )
            {
                // The "PrefKey" extra name must match the one deletePref puts in its intent.
                final String key = a_data.getStringExtra( "PrefKey" );

                if( key != null )
                {
                    // Linear search for the entry with that key; preference keys are unique, so
                    // stopping at the first match removes the single row. A key not in the adapter
                    // changes nothing.
                    for( int i = 0; i < adapter.getCount(); i++ )
                    {
                        final Map.Entry pref = (Map.Entry )adapter.getItem( i );
                        if( key.equals( pref.getKey() ) )
                        {
                            // Removes only the row; the preference itself was already deleted by
                            // the dialog.
                            adapter.remove( pref );
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            super.onActivityResult( a_requestCode, a_resultCode, a_data );
        }
    }

    @Override
    public void onCreate( final Bundle a_savedInstanceState )
    {
        super.onCreate( a_savedInstanceState );

        // Made in onCreate so it outlives view recreation; onCreateView reattaches it.
        adapter = createAdapter();
    }

    @Override
    public View onCreateView( final LayoutInflater a_inflater,
                              @Nullable final ViewGroup a_container,
                              @Nullable final Bundle a_savedInstanceState )
    {
        final View currentView = a_inflater.inflate(ResourceIdsTertiary.debugPreferences, a_container, false );

        listView = (ListView)currentView.findViewById( ResourceIdsPrimary.preferenceList );
        listView.setAdapter( adapter );
        // A new listener is made per view; it reads the adapter field at tap time, so it always
        // uses the current adapter.
        listView.setOnItemClickListener( createItemClickListener() );

        return currentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloading on resume shows preferences that changed while the screen was hidden.
        loadEntries();
    }

    /**
     * Raw ArrayAdapter over Map.Entry objects; getView draws each as "key = value", so an entry
     * with key "volume" and value 7 shows "volume = 7".
     */
    private class PrefAdapter extends ArrayAdapter
    {
        private final int itemLayout;

        PrefAdapter( final Context a_context, final int a_layout )
        {
            super( a_context, a_layout, ResourceIdsPrimary.preferenceText);
            itemLayout = a_layout;
        }

        @SuppressWarnings("unchecked")
        @Override @NonNull
        public View getView( int a_position, @Nullable View a_convertView, @NonNull ViewGroup a_parent )
        {
            View convertView = a_convertView;

            // Inflates a row only when no recycled view is given; the text is always overwritten,
            // so reused rows show the right entry.
            if( convertView == null )
            {
                convertView = getActivity().getLayoutInflater().inflate( itemLayout, a_parent, false );
            }

            final Map.Entry entry = (Map.Entry)getItem( a_position );

            setTextView( (String)entry.getKey() + " = " + entry.getValue(), ResourceIdsPrimary.preferenceText, convertView );

            return convertView;
        }
    }

    /**
     * Public static with a public no-argument constructor so the fragment manager can recreate it
     * from its arguments.
     */
    public static class PrefDialogFragment extends DialogFragment
    {
        /**
         * Argument keys for the preference key and for its value as text.
         */
        static final String PrefKey =
                "se.evrivik.lib.mfr.debug.PrefDialogFragment.PrefKey";
        static final String PrefValue =
                "se.evrivik.lib.mfr.debug.PrefDialogFragment.PrefValue";

        public PrefDialogFragment() {}

        private void deletePref( final String a_key )
        {
            // commit writes synchronously, so the key is already gone before the target fragment
            // is told to drop its row.
            PreferenceManager.getDefaultSharedPreferences( getActivity() ).edit().remove( a_key ).commit();

            // The intent only carries the deleted key; it is handed straight to the target, not
            // started or sent to the system.
            Intent intent = new Intent( Intent.ACTION_DELETE );
            intent.putExtra( "PrefKey", a_key );

            // Calls the target's onActivityResult directly with RESULT_OK; this depends on the
            // target set in showPrefDialog, since getTargetFragment returns null when none was
            // set.
            getTargetFragment().onActivityResult( getTargetRequestCode(), Activity.RESULT_OK, intent );
        }

        @NonNull @Override
        public Dialog onCreateDialog( @Nullable final Bundle a_savedInstanceState )
        {
            View dialogView = getActivity().getLayoutInflater()
                                           .inflate(ResourceIdsTertiary.debugPreferenceDialog, null, false );

            // Shows the key and value on three lines: key "units" with value "metric" appears as
            // units, then =, then metric.
            setTextView( getArguments().getString( PrefKey ) + "\n = \n" +
                         getArguments().getString( PrefValue ),
                         ResourceIdsPrimary.preferenceText,
                         dialogView );

            class DeleteListener implements DialogInterface.OnClickListener
            {
                DeleteListener() {}

                @Override
                public void onClick( final DialogInterface a_dialog, final int a_id )
                {
                    // Reads the key from the arguments at click time, so it still works after the
                    // dialog has been recreated.
                    deletePref( getArguments().getString( PrefKey ) );
                }
            }

            // Only the delete button acts; cancel and back close the dialog and leave the
            // preference unchanged.
            return new AlertDialog.Builder( getActivity() )
                    .setView( dialogView )
                    .setPositiveButton( ResourceIds.delete, new DeleteListener() )
                    .setNegativeButton( ResourceIds.cancel, null )
                    .setCancelable( true )
                    .create();
        }
    }
}
