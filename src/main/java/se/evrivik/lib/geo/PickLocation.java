package se.evrivik.lib.geo;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import app.media.ConnectivityMonitor;
import app.geo.GeoPoint;
import logging.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A helper class to allow the user to use the google play maps as a location picker.
 */
@SuppressWarnings("WeakerAccess")
public class PickLocation extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Task fragment to allow back ground tasks to run even on screen orientation change.
     */
    public static class TaskFragment extends Fragment
    {
        /**
         * Called when a fragment is first attached to its context.
         * {@link #O0(Bundle)} will be called after this.
         *
         * @param context context
         */
        @Override
        public void onAttach( final Context context )
        {
            super.onAttach( context );
            $pickLocation = (PickLocation)context;
        }

        /**
         * Called to do initial creation of a fragment.  This is called after {@link #L0(Context)}.
         *
         * @param bundle bundle
         */
        @Override
        public void onCreate( final Bundle bundle )
        {
            super.onCreate( bundle );
            // Keep this fragment across configuration changes.
            setRetainInstance( true );
        }

        /** Called when the fragment is no longer attached to its activity. */
        @Override
        public void onDetach()
        {
            super.onDetach();
            $pickLocation = null;
        }

        /**
         * Return the picker context.
         *
         * @return picker context.
         */
        public PickLocation getPickLocation()
        {
            return $pickLocation;
        }

        /**
         * Check if the specified task is running.
         *
         * @param  tag  tag
         * @return true     if specified task is running.
         */
        public boolean isTaskRunning( String tag )
        {
            return $runningTasks.contains( tag );
        }

        /**
         * Set or clear a task running flag.
         *
         * @param  tag      task tag.
         * @param  newState task state.
         */
        public void setTaskRunning( String tag, boolean newState )
        {
            if( newState )
            {
                if( ! $runningTasks.contains( tag ) )
                    $runningTasks.add( tag );
            }
            else $runningTasks.remove( tag );
        }

        /** Instance attributes. */
        private final    ArrayList<String> $runningTasks = new ArrayList<>();
        private          PickLocation      $pickLocation;
    }

    /** Task to look up the address of a position. */
    private static class ReverseGeocodeTask extends AsyncTask<Void,Void,String>
    {
        /**
         * Constructor.
         *
         * @param  context    context.
         * @param  taskFragment task fragment.
         * @param  location     geo point.
         */
        public ReverseGeocodeTask( Context context, TaskFragment taskFragment, LatLng location )
        {
            $taskFragment = taskFragment;
            $location     = location;
            $context      = context.getApplicationContext();
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param  params  The parameters of the task.
         *
         * @return A result, defined by the subclass of this task.
         *
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @SuppressLint( "LogNotTimber" )
        @Override protected String doInBackground( Void... params )
        {
            try
            {
                Geocoder      coder   = new Geocoder( $context );
                List<Address> results = coder.getFromLocation( $location.latitude, $location.longitude, 1 );

                if( ( results == null ) || results.isEmpty() )
                    return $taskFragment.getString( R.string.evd_lib_geo_pl_ReverseGeocodeError );

                StringBuilder sb      = new StringBuilder();
                Address       result  = results.get( 0 );

                for( int nLine = 0; nLine <= result.getMaxAddressLineIndex(); nLine++ )
                {
                    if( sb.length() > 0 )
                        sb.append( ", " );

                    sb.append( result.getAddressLine( nLine ) );
                }

                $foundAddressStr = sb.toString();
                return null;
            }
            catch( IOException e )
            {
                Logger2.exception( "Could not lookup position '" + $location + "'", e );
                return $taskFragment.getString( R.string.evd_lib_geo_pl_LookupError );
            }
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * This method won't be invoked if the task was cancelled.
         *
         * @param errorStr The result of the operation computed by {@link #doInBackground}.
         *
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override protected void onPostExecute( String errorStr )
        {
            try
            {
                PickLocation context = $taskFragment.getPickLocation();

                if( context == null )
                    return;

                if( errorStr == null )
                    context.setAddressText( $foundAddressStr );
                else Toast.makeText( $context, errorStr, Toast.LENGTH_SHORT ).show();
            }
            finally
            {
                $taskFragment.setTaskRunning( DLG_SEARCHING_COORDINATE_TAG, false );
                SearchingDialog dlg = (SearchingDialog)$taskFragment.getParentFragmentManager().findFragmentByTag( DLG_SEARCHING_COORDINATE_TAG );

                if( ( dlg != null ) && dlg.isAdded() )
                    dlg.dismiss();
            }
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override protected void onPreExecute()
        {
            $taskFragment.setTaskRunning( DLG_SEARCHING_COORDINATE_TAG, true );
            (new SearchingDialog()).show( $taskFragment.getParentFragmentManager(), DLG_SEARCHING_COORDINATE_TAG );
        }

        /** Instance attributes. */
        private final TaskFragment $taskFragment;
        private final LatLng       $location;
        private final Context      $context;
        private       String       $foundAddressStr;
    }

    /** Task to look up the position of an address. */
    private static class GeocodeAddressTask extends AsyncTask<Void,Void,String>
    {
        /**
         * Constructor.
         *
         * @param  context     context.
         * @param  taskFragment task fragment.
         * @param  locationStr address to find.
         */
        public GeocodeAddressTask( Context context, TaskFragment taskFragment, String locationStr )
        {
            $taskFragment = taskFragment;
            $locationStr  = locationStr;
            $context      = context.getApplicationContext();
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param  params  The parameters of the task.
         *
         * @return A result, defined by the subclass of this task.
         *
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @SuppressLint( "LogNotTimber" )
        @Override protected String doInBackground( Void... params )
        {
            try
            {
                Geocoder      coder   = new Geocoder( $context );
                List<Address> results = coder.getFromLocationName( $locationStr, 1 );

                if( ( results == null ) || results.isEmpty() )
                    return $taskFragment.getString( R.string.evd_lib_geo_pl_GeocodeAddressError );

                Address result  = results.get( 0 );

                if( result.hasLatitude() && result.hasLongitude() )
                {
                    $foundAddress = result;
                    return null;
                }

                return $taskFragment.getString( R.string.evd_lib_geo_pl_GeocodeAddressError );
            }
            catch( IOException e )
            {
                Logger2.exception( "Could not lookup location '" + $locationStr + "'", e );
                return $taskFragment.getString( R.string.evd_lib_geo_pl_LookupError );
            }
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * This method won't be invoked if the task was cancelled.
         *
         * @param errorStr The result of the operation computed by {@link #doInBackground}.
         *
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override protected void onPostExecute( String errorStr )
        {
            try
            {
                PickLocation context = $taskFragment.getPickLocation();

                if( context == null )
                    return;

                if( errorStr == null )
                    context.moveCameraToLocation(
                                   new LatLng( $foundAddress.getLatitude(), $foundAddress.getLongitude() ) );
                else Toast.makeText( $context, errorStr, Toast.LENGTH_SHORT ).show();
            }
            finally
            {
                $taskFragment.setTaskRunning( DLG_SEARCHING_ADDRESS_TAG, false );
                SearchingDialog dlg = (SearchingDialog)$taskFragment.getParentFragmentManager().findFragmentByTag( DLG_SEARCHING_ADDRESS_TAG );

                if( ( dlg != null ) && dlg.isAdded() )
                    dlg.dismiss();
            }
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override protected void onPreExecute()
        {
            $taskFragment.setTaskRunning( DLG_SEARCHING_ADDRESS_TAG, true );
            (new SearchingDialog()).show( $taskFragment.getParentFragmentManager(), DLG_SEARCHING_ADDRESS_TAG );
        }

        /** Instance attributes. */
        private final TaskFragment $taskFragment;
        private final String       $locationStr;
        private final Context      $context;
        private       Address      $foundAddress;
    }

    /** Dialog for asking user to confirm the address. */
    @SuppressWarnings( "WeakerAccess" )
    public static class ConfirmAddressDialog extends DialogFragment
    {
        /**
         * Creates a new instance of the dialog.
         *
         * @param defaultAddress default to show in the edit field.
         *
         * @return dialog instance.
         */
        public static ConfirmAddressDialog newInstance( String defaultAddress )
        {
            ConfirmAddressDialog dlg     = new ConfirmAddressDialog();
            Bundle               bundle = new Bundle();

            bundle.putString( KEY_DEFAULT_ADDRESS, defaultAddress );
            dlg.setArguments( bundle );
            return dlg;
        }

        /**
         * Called to ask the fragment to save its current dynamic state, so it
         * can later be reconstructed in a new instance if its process is
         * restarted.
         *
         * @param bundle Bundle in which to place your saved state.
         */
        @SuppressWarnings( "WeakerAccess" )
        @Override public void onSaveInstanceState( Bundle bundle )
        {
            bundle.putString( KEY_ADDRESS, $addressInput.getText().toString() );
            super.onSaveInstanceState( bundle );
        }

        /**
         * Create the dialog.
         *
         * @param  bundle state.
         * @return      dialog.
         */
        @SuppressWarnings( "WeakerAccess" )
        @Override
        public Dialog onCreateDialog( Bundle bundle )
        {
            LayoutInflater   inflater = requireActivity().getLayoutInflater();
            @SuppressLint( "InflateParams" ) View contentView = inflater.inflate( R.layout.evd_lib_geo_pl_confirm_address_dlg, null );
            $addressInput = contentView.findViewById( R.id.evd_lib_geo_pl_Address );

            $addressInput.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS );

            if( bundle != null )
                $addressInput.setText( bundle.getString( KEY_ADDRESS ) );
            else $addressInput.setText( requireArguments().getString( KEY_DEFAULT_ADDRESS ) );

            Dialog dlg = (new AlertDialog.Builder( requireActivity() ))
                         .setTitle(          R.string.evd_lib_geo_pl_ConfirmAddressDlg_Title )
                         .setView(           contentView )
                         .setNegativeButton( getString( R.string.evd_lib_ui_dialog_Cancel ),
                                             new DialogInterface.OnClickListener()
                                             {
                                                 @Override
                                                 public void onClick( DialogInterface dialog, int which )
                                                 {
                                                     hideKeyboard( $addressInput );
                                                     ((PickLocation)requireActivity()).clearPlaceToConfirm();
                                                 }
                                             } )
                         .setPositiveButton( getString( R.string.evd_lib_ui_dialog_Ok ),
                                             new DialogInterface.OnClickListener()
                                             {
                                                 @Override
                                                 public void onClick( DialogInterface dialog, int which )
                                                 {
                                                     hideKeyboard( $addressInput );
                                                     String addressStr = $addressInput.getText().toString();
                                                     ((PickLocation)requireActivity()).returnResult( addressStr );
                                                 }
                                             } )
                         .create();

            return dlg;
        }

        /**
         * Helper method to hide the keyboard.
         *
         * @param  addressInput field the keyboard is attached to.
         */
        private void hideKeyboard( EditText addressInput )
        {
            InputMethodManager imm = requireContext().getSystemService( InputMethodManager.class );

            if( imm == null )
                return;

            imm.hideSoftInputFromWindow( addressInput.getWindowToken(), 0 );
        }

        /** Instance attributes. */
        @SuppressWarnings( "NullableProblems" )
        public EditText $addressInput;
    }

    /** Helper to allow the user to select the necessary setting up on the device. */
    public static class LocationSettingsDialog extends DialogFragment
    {
        /**
         * Creates a new instance of the dialog.
         *
         * @return dialog instance.
         */
        public static LocationSettingsDialog newInstance()
        {
            return new LocationSettingsDialog();
        }

        /**
         * Create the dialog.
         *
         * @param  bundle state.
         * @return      dialog.
         */
        @SuppressWarnings( "WeakerAccess" )
        @Override
        public Dialog onCreateDialog( Bundle bundle )
        {
            Dialog dlg = (new AlertDialog.Builder( requireActivity() ))
                    .setTitle( R.string.evd_lib_geo_pl_LocationSettingsDialog_Title )
                    .setMessage( R.string.evd_lib_geo_pl_LocationSettingsDialog_Message )
                    .setPositiveButton( R.string.evd_lib_geo_pl_LocationSettingsDialog_EnableButton,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick( DialogInterface dialog, int whichButton )
                                            {
                                                LocationSettingsDialog.this.startActivity( new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ) );
                                            }
                                        } )
                    .setNegativeButton( R.string.evd_lib_geo_pl_Cancel,
                                        null )
                    .create();

            return dlg;
        }
    }

    /** Dialog to show the user that queries are running in the background. */
    public static class SearchingDialog extends DialogFragment
    {
        /**
         * Called when the fragment is visible to the user and actively running.
         * This is generally
         * tied to {@link Activity#onResume() Activity.onResume} of the containing
         * Activity's lifecycle.
         */
        @Override
        public void onResume()
        {
            super.onResume();
            TaskFragment fragment = (TaskFragment)getParentFragmentManager().findFragmentByTag( FRAGMENT_TASK );

            if( ( fragment != null ) && ! fragment.isTaskRunning( getTag() ) )
                dismiss();
        }

        /**
         * Create the dialog.
         *
         * @param  bundle state.
         * @return      dialog.
         */
        @SuppressWarnings( "WeakerAccess" )
        @Override
        public Dialog onCreateDialog( Bundle bundle )
        {
            Dialog dlg = new ProgressDialog( requireActivity() );

            dlg.setTitle( R.string.evd_lib_geo_pl_Searching );
            dlg.setCancelable( false );
            dlg.setCanceledOnTouchOutside( false );

            return dlg;
        }
    }

    /** Class to handle location update. */
    private class LocationUpdates implements LocationSource
    {
        /** Constructor. */
        public LocationUpdates()
        {
            LocationRequest.Builder request = new LocationRequest.Builder( 5_000L );

            if( hasPermission( "android.permission.ACCESS_FINE_LOCATION" ) )
                request.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );

            $locationRequest = request.build();
            $myLocationButton.setEnabled( false );
        }

        /**
         * Activates this provider. Location updates are passed to the supplied listener.
         *
         * @param listener the listener
         */
        @Override
        public void activate( LocationSource.OnLocationChangedListener listener )
        {
            $locationListener = listener;
        }

        /**
         * Deactivates this provider. Location updates are no longer passed to the listener.
         */
        @Override
        public void deactivate()
        {
            $locationListener = null;
        }

        /** Start the location updates. */
        @SuppressLint( "MissingPermission" )
        private void startLocationUpdates()
        {
            GoogleApiAvailability.getInstance()
               .checkApiAvailability( $fusedLocationClient )
               .addOnCompleteListener( getAvailabilityListener() );
        }

        /**
         * Return a listener to act upon the google play services fused location API.
         *
         * @return availability listener.
         */
        private OnCompleteListener<Void> getAvailabilityListener()
        {
            if( $availabilityListener == null )
            {
                $availabilityListener = new OnCompleteListener<Void>()
                {
                    @SuppressLint( "LogNotTimber" )
                    @Override
                    public void onComplete( Task<Void> task )
                    {
                        Exception e = task.getException();

                        if( e == null )
                        {
                            if( hasPermission( "android.permission.ACCESS_COARSE_LOCATION" ) )
                            {
                                if( $marker == null )
                                    requestCurrentLocation();

                                $fusedLocationClient.requestLocationUpdates( $locationRequest, $locationResultCallback,
                                        getMainLooper() );
                            }
                        }
                        else Logger2.error( "Could not check api availability for FusedLocationProviderClient!", e );
                    }
                };
            }

            return $availabilityListener;
        }

        /** Stops all further notifications from this provider. */
        public void stop()
        {
            deactivate();
        }

        /**
         * Notify the listener to location updates.
         *
         * @param location location.
         */
        public void onLocation( Location location )
        {
            LocationSource.OnLocationChangedListener locationListener = $locationListener;

            if( ( locationListener != null ) && ! $paused )
                locationListener.onLocationChanged( location );

            $myLocationButton.setEnabled( true );
        }

        /** Suspend fetching location updates. */
        public void pauseUpdates()
        {
            $fusedLocationClient.removeLocationUpdates( $locationResultCallback );
            $paused = true;
        }

        /** Resume fetching location updates. */
        public void resumeUpdates()
        {
            startLocationUpdates();
            $paused = false;
        }

        /** Proxy to handle location updates. */
        private class LocationResultCallback extends LocationCallback
        {
            /**
             * Constructor.
             *
             * @param owner owner instance.
             */
            LocationResultCallback( LocationUpdates owner )
            {
                $owner = owner;
            }

            /**
             * Called when device location information is available.
             *
             * @param locationResult location result.
             */
            @Override
            public void onLocationResult( LocationResult locationResult )
            {
                super.onLocationResult( locationResult );

                for( Location location: locationResult.getLocations() )
                    $owner.onLocation( location );
            }

            /** Instance attributes. */
            private final LocationUpdates $owner;
        }

        /** Instance attributes. */
        private final LocationResultCallback $locationResultCallback = new LocationResultCallback( this );
        private final LocationRequest        $locationRequest;
        private       OnCompleteListener<Void>                 $availabilityListener;
        private       LocationSource.OnLocationChangedListener             $locationListener;
        private       boolean                $paused;
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState Bundle.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        MapsInitializer.initialize( this );
        setContentView( R.layout.evd_lib_geo_pl_pick_location );

        $locationHelper = ConnectivityMonitor.getInstance();

        FragmentManager fm = getSupportFragmentManager();
        $taskFragment = (TaskFragment)fm.findFragmentByTag( FRAGMENT_TASK );

        if( $taskFragment == null )
        {
            $taskFragment = new TaskFragment();
            fm.beginTransaction().add( $taskFragment, FRAGMENT_TASK ).commit();
        }

        $addressField   = findViewById( R.id.evd_lib_geo_pl_AddressField );
        $zoomInButton   = findViewById( R.id.evd_lib_geo_pl_ZoomInButton );
        $zoomOutButton  = findViewById( R.id.evd_lib_geo_pl_ZoomOutButton );
        $myLocationButton = findViewById( R.id.evd_lib_geo_pl_MyLocationButton );
        $mapTypeButton    = findViewById( R.id.evd_lib_geo_pl_MapTypeButton );
        $confirmButton    = findViewById( R.id.evd_lib_geo_pl_ConfirmLocationButton );

        Bundle initMapState = null;
        if( savedInstanceState != null )
        {
            $placeToConfirm = savedInstanceState.getParcelable( KEY_PLACE_TO_CONFIRM );
            $currentPointStr = savedInstanceState.getString( KEY_CURRENT_POINT );
            $locationProviderRequested
                             = savedInstanceState.getBoolean( KEY_LOCATION_PROVIDER_REQUESTED );

            double latitude  = savedInstanceState.getDouble( KEY_LATITUDE,  Double.NaN );
            double longitude = savedInstanceState.getDouble( KEY_LONGITUDE, Double.NaN );

            if( ! Double.isNaN( latitude ) && ! Double.isNaN( longitude ) )
                $initialPlace = new GeoPoint( latitude, longitude );

            if( $locationHelper != null )
                $locationHelper.restoreState( savedInstanceState );

            initMapState = savedInstanceState.getBundle( KEY_MAPSTATE );
        }
        else
        {
            Intent intent = getIntent();
            Uri    uri    = intent.getData();

            if( uri != null )
                $initialPlace = new GeoPoint( uri, 15.0f );

            $currentPointStr = intent.getStringExtra( EXTRA_ADDRESS );
        }

        initMap( initMapState );

        $fusedLocationClient = LocationServices.getFusedLocationProviderClient( this );
        $locationUpdates     = new LocationUpdates();

        $addressField.setOnEditorActionListener( new TextView.OnEditorActionListener()
                                                 {
                                                     @Override
                                                     public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
                                                     {
                                                         String locationStr = v.getText().toString().trim();

                                                         if( locationStr.length() > 0 )
                                                             geocodeAddress( locationStr );

                                                         return true;
                                                     }
                                                 } );

        $zoomInButton.setOnClickListener( this );
        $zoomOutButton.setOnClickListener( this );
        $myLocationButton.setOnClickListener( this );
        $mapTypeButton.setOnClickListener( this );
        $confirmButton.setOnClickListener( this );
    }

    /** Perform any final cleanup before an activity is destroyed. */
    @Override
    public void onDestroy()
    {
        if( $mapView != null )
            $mapView.onDestroy();

        $locationUpdates.stop();
        super.onDestroy();
    }

    /** Called when the system is low on memory; passes it on to the {@link MapView}. */
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        if( $mapView != null )
            $mapView.onLowMemory();
    }

    /** Called when the activity is paused. */
    @Override
    public void onPause()
    {
        super.onPause();
        $locationUpdates.pauseUpdates();

        if( $mapView != null )
            $mapView.onPause();
    }

    /** Called when the Activity is resumed. */
    @Override
    public void onResume()
    {
        super.onResume();

        if( $mapView != null )
            $mapView.onResume();

        $locationUpdates.resumeUpdates();

        checkLocationSettings();
        checkLocationProvider();
    }

    /**
     * Called to retrieve state for the map.
     *
     * @param outState bundle in which to place your saved state.
     */
    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        if( $mapView != null )
        {
            Bundle mapState = new Bundle();
            $mapView.onSaveInstanceState( mapState );
            outState.putBundle( KEY_MAPSTATE, mapState );
        }

        outState.putParcelable( KEY_PLACE_TO_CONFIRM, $placeToConfirm );
        outState.putString( KEY_CURRENT_POINT, $currentPointStr );

        if( $marker != null )
        {
            outState.putDouble( KEY_LATITUDE,  $marker.getPosition().latitude );
            outState.putDouble( KEY_LONGITUDE, $marker.getPosition().longitude );
        }

        outState.putBoolean( KEY_LOCATION_PROVIDER_REQUESTED, $locationProviderRequested );

        if( $locationHelper != null )
            $locationHelper.saveState( outState );
    }

    /**
     * Set the specified address text in the edit field.
     *
     * @param addressStr address to set.
     */
    public void setAddressText( String addressStr )
    {
        $currentPointStr = addressStr;
        $addressField.setText( addressStr );
    }

    /**
     * Helper method to check if we have permission to use the specified permission.
     *
     * @param  permission permission to check.
     * @return true if permission is granted.
     */
    private boolean hasPermission( String permission )
    {
        return checkCallingOrSelfPermission( permission ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Initialize the map.
     *
     * @param bundle saved map state, or null.
     */
    private void initMap( Bundle bundle )
    {
        if( $googleMap == null )
        {
            $mapView = findViewById( R.id.evd_lib_geo_pl_MapView );
            $mapView.onCreate( bundle );

            $mapView.getMapAsync( new OnMapReadyCallback()
                        {
                            @Override
                            public void onMapReady( GoogleMap googleMap )
                            {
                                $googleMap = googleMap;

                                if( $googleMap != null )
                                {
                                    $googleMap.setLocationSource( $locationUpdates );
                                    $googleMap.getUiSettings().setMyLocationButtonEnabled( false );
                                    $googleMap.getUiSettings().setMapToolbarEnabled( false );

                                    if( hasPermission( "android.permission.ACCESS_COARSE_LOCATION" ) )
                                        $googleMap.setMyLocationEnabled( true );

                                    if( $initialPlace != null )
                                    {
                                        LatLng location = new LatLng( $initialPlace.getLatitude(), $initialPlace.getLongitude() );

                                        if( $initialPlace.getZoom() <= 0.0F )
                                            moveCameraToLocation( location );
                                        else moveCameraWithZoom( location, $initialPlace.getZoom() );

                                        if( $currentPointStr == null )
                                            reverseGeocode( location );
                                        else setAddressText( $currentPointStr );
                                    }

                                    $googleMap.setOnMapClickListener( new GoogleMap.OnMapClickListener()
                                                    {
                                                        @Override
                                                        public void onMapClick( LatLng latLng )
                                                        {
                                                            if( ($marker == null) || ! $marker.getPosition().equals( latLng ) )
                                                            {
                                                                moveCameraToLocation( latLng );
                                                                reverseGeocode(       latLng );
                                                            }
                                                        }
                                                    } );

                                    updateZoomButtons();
                                }
                            }
                        } );
        }
    }

    /**
     * Update the marker at specified position.
     *
     * @param  location location.
     */
    private void updateMarker( LatLng location )
    {
        if( ($mapView != null) && ($googleMap != null) )
        {
            if( $marker == null )
                $marker = $googleMap.addMarker( new MarkerOptions()
                                        .position( location )
                                        .anchor( 0.5F, 1.0F ) );
            else $marker.setPosition( location );
        }
    }

    /**
     * Move the camera to the specified position and set the zoom level.
     *
     * @param location location.
     * @param zoom     zoom level.
     */
    private void moveCameraWithZoom( LatLng location, float zoom )
    {
        if( ($mapView != null) && ($googleMap != null) )
        {
            updateMarker( location );
            $googleMap.animateCamera( CameraUpdateFactory.newLatLngZoom( location, zoom ) );
        }
    }

    /**
     * Move the camera to the specified position and set the zoom level to 15 if we are zoomed out
     * further.
     *
     * @param location location.
     */
    private void moveCameraToLocation( LatLng location )
    {
        if( ($mapView != null) && ($googleMap != null) )
        {
            updateMarker( location );

            CameraUpdate cameraUpdate;
            if( $googleMap.getCameraPosition().zoom < 15.0F )
                 cameraUpdate = CameraUpdateFactory.newLatLngZoom( location, 15.0f );
            else cameraUpdate = CameraUpdateFactory.newLatLng( location );

            $googleMap.animateCamera( cameraUpdate );
        }
    }

    /**
     * Helper task to lookup address and navigate to it.
     *
     * @param  locationStr address.
     */
    public void geocodeAddress( String locationStr )
    {
        (new GeocodeAddressTask( getApplicationContext(), $taskFragment, locationStr )).execute();
    }

    /**
     * Helper task to lookup address of the specified position.
     *
     * @param location position.
     */
    public void reverseGeocode( LatLng location )
    {
        (new ReverseGeocodeTask( getApplicationContext(), $taskFragment, location )).execute();
    }

    /**
     * Click listener.
     *
     * @param view clicked view.
     */
    @Override
    public void onClick( View view )
    {
        if( ($mapView != null) && ($googleMap != null) )
        {
            int ID = view.getId();

            if( ID == R.id.evd_lib_geo_pl_MyLocationButton )
                requestCurrentLocation();
            else if( ID == R.id.evd_lib_geo_pl_MapTypeButton )
                $googleMap.setMapType( ($googleMap.getMapType() == 2) ? 1 : 2 );
            else if( ID == R.id.evd_lib_geo_pl_ConfirmLocationButton )
            {
                if( $marker == null )
                    Toast.makeText( this, R.string.evd_lib_geo_pl_Help_ChoosePlaceToConfirm,
                            Toast.LENGTH_SHORT )
                         .show();
                else
                {
                    $placeToConfirm =
                             new GeoPoint( $marker.getPosition().latitude, $marker.getPosition().longitude, $googleMap.getCameraPosition().zoom );

                    $currentPointStr = $addressField.getText().toString();
                    showPickDialog( DLG_CONFIRM_ADDRESS );
                }
            }
            else if( ID == R.id.evd_lib_geo_pl_ZoomInButton )
            {
                $googleMap.animateCamera( CameraUpdateFactory.zoomIn() );
                updateZoomButtons();
            }
            else if( ID == R.id.evd_lib_geo_pl_ZoomOutButton )
            {
                $googleMap.animateCamera( CameraUpdateFactory.zoomOut() );
                updateZoomButtons();
            }
        }
    }

    /**
     * Enable or disable the zoom in/zoom out buttons depending on the current zoom level.
     */
    private void updateZoomButtons()
    {
        if( $mapView == null )
            return;

        if( $googleMap == null )
        {
            $zoomInButton.setEnabled( false );
            $zoomOutButton.setEnabled( false );
        }
        else
        {
            $zoomOutButton.setEnabled( $googleMap.getCameraPosition().zoom > 1.0F );
            $zoomInButton.setEnabled(  $googleMap.getCameraPosition().zoom < $googleMap.getMaxZoomLevel());
        }
    }

    /** Clear the place to confirm. */
    public void clearPlaceToConfirm()
    {
        $placeToConfirm = null;
    }

    /**
     * Callback for the confirm dialog to indicate the user has pressed the ok button.
     *
     * @param  addressStr The address set in the dialog.
     */
    public void returnResult( String addressStr )
    {
        Intent returnIntent = new Intent( Intent.ACTION_PICK, $placeToConfirm.toGeoUri() );

        if( addressStr.length() > 0 )
            returnIntent.putExtra( EXTRA_ADDRESS, addressStr );

        setResult( Activity.RESULT_OK, returnIntent );
        finish();
    }

    /**
     * Display the specified dialog.
     *
     * @param number dialog number to display.
     */
    @SuppressWarnings( "NewApi" )
    private void showPickDialog( int number )
    {
        DialogFragment dialog;

        switch( number )
        {
            case DLG_CONFIRM_ADDRESS:
            {
                dialog = ConfirmAddressDialog.newInstance( $currentPointStr );
                break;
            }

            case DLG_LOCATIONS_SETTINGS:
            {
                dialog = LocationSettingsDialog.newInstance();
                break;
            }

            default:
                dialog = $locationHelper.createDialog( number );
                break;
        }

        if( dialog != null )
            dialog.show( getSupportFragmentManager(), null );
    }

    /** Request our position. */
    @SuppressLint( "MissingPermission" )
    private void requestCurrentLocation()
    {
        $fusedLocationClient.getLastLocation()
                            .addOnSuccessListener( this, new OnSuccessListener<Location>()
                                     {
                                         @Override
                                         public void onSuccess( Location location )
                                         {
                                             if( location != null )
                                             {
                                                 LatLng point = new LatLng( location.getLatitude(),
                                                                            location.getLongitude() );

                                                 moveCameraToLocation( point );
                                                 reverseGeocode(       point );
                                             }
                                         }
                                     } );
    }

    /** Check if we have a location provider. */
    @SuppressLint( "LogNotTimber" )
    private void checkLocationProvider()
    {
        if( $locationProviderRequested )
            return;

        Criteria criteria = new Criteria();
        criteria.setAccuracy( Criteria.ACCURACY_FINE );

        LocationManager locationManager = getSystemService( LocationManager.class );

        if( locationManager == null )
        {
            Logger2.warn( "Location system service not available!" );
            return;
        }

        String providerStr  = locationManager.getBestProvider( criteria, false );

        if( (providerStr != null) && ! locationManager.isProviderEnabled( providerStr ) )
        {
            Logger2.info( "Best location provider, '" + providerStr + "', is disabled, asking user to enable it." );
            $locationProviderRequested = true;
            showPickDialog( DLG_LOCATIONS_SETTINGS );
        }
    }

    /** Check if the user is allowed to access location settings. */
    private void checkLocationSettings()
    {
        if( $locationHelper == null )
            return;

        if( $locationHelper.hasRequestedData() )
            return;

        if( $locationHelper.hasConnectivityManager()
                && ! $locationHelper.canConnect()
                && $locationHelper.isNetworkAvailable() )
        {
            // Dialog created by the location helper.
            showPickDialog( 100 );
        }
    }

    /** Keys, dialog numbers and tags. */
    private static final String KEY_MAPSTATE              = "MapView";
    private static final String KEY_PLACE_TO_CONFIRM      = "PlaceToConfirm";
    private static final String KEY_CURRENT_POINT         = "CurrentPointStr";
    private static final String KEY_LATITUDE              = "Latitude";
    private static final String KEY_LONGITUDE             = "Longitude";
    private static final String KEY_LOCATION_PROVIDER_REQUESTED
                                                = "LocationProviderRequested";
    private static final String EXTRA_ADDRESS             = "Address";

    private static final int DLG_CONFIRM_ADDRESS            = 1;
    private static final int DLG_LOCATIONS_SETTINGS         = 2;
    private static final String KEY_ADDRESS                 = "se.evrivik.lib.geo.PickLocation.ConfirmAddressDialog.AddressString";
    private static final String KEY_DEFAULT_ADDRESS         = "defaultAddress";

    private static final String FRAGMENT_TASK               = "TaskFragment";
    private static final String DLG_SEARCHING_ADDRESS_TAG   = "SearchingAddressDialog";
    private static final String DLG_SEARCHING_COORDINATE_TAG= "SearchingCoordinateDialog";

    /** Instance attributes. */
    private          LocationUpdates           $locationUpdates;
    private          ConnectivityMonitor       $locationHelper;
    private          FusedLocationProviderClient                    $fusedLocationClient;
    private          MapView                   $mapView;
    private          GoogleMap                    $googleMap;
    private          Marker                    $marker;
    private          Button                    $confirmButton;
    private          ImageButton               $myLocationButton;
    private          ImageButton               $mapTypeButton;
    private          ImageButton               $zoomOutButton;
    private          ImageButton               $zoomInButton;
    private          EditText                  $addressField;
    private          boolean                   $locationProviderRequested;

    private          GeoPoint                  $initialPlace;
    private          String                    $currentPointStr;
    private          GeoPoint                  $placeToConfirm;

    private          TaskFragment              $taskFragment;
}
