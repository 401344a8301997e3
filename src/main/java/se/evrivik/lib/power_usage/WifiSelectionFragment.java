/*
 * Runs the wizard step where the user picks the Wi-Fi network the dongle should join, and enters
 * its password when the network is secured. The network list, selection, password, progress and
 * error all live in the setup view model. Observers on its LiveData refill the list and toggle the
 * layouts, while the user's clicks and typing write back into it. proceed requests the network
 * list when the base class is ready, and otherwise reruns the setup check, which ends in
 * onSetupComplete calling proceed again. Next becomes usable only when canProceed holds and then
 * opens a widget for a result.
 */
package se.evrivik.lib.power_usage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

import logging.Logger2;

/**
 * The fragment for selecting the Wi-Fi network for the dongle.
 */
public class WifiSelectionFragment extends SetupDongleWizardBaseFragment
{
	/** The view holding the activity message. */
	private LinearLayout infoLayout;
	
	/** The view holding the error message. */
	private LinearLayout errorLayout;
	
	/** The view holding the network list. */
	private LinearLayout networkListLayout;
	
	/** The view holding the network password field. */
	private LinearLayout passwordLayout;
	/**
	 * Its text and the view model's selected password are kept equal by the text watcher set up in
	 * onViewCreated.
	 */
	private EditText passwordView;
	
	/** The connect button. */
	private Button connectButton;
	
	/** The next button. */
	private Button nextButton;
	
	/** The list view adapter displaying the wifi networks. */
	private WifiNetworkAdapter networkAdapter;
	
	/**
	 * Update the next button depending on if we can proceed or not.
	 */
	private void updateNextButton()
	{
		// Called from the text watcher and the item click. nextButton must already be assigned, as
		// onViewCreated does before wiring the watcher.
		this.nextButton.setEnabled( this.canProceed() );
	}

	/**
	 * Proceed to the next step if possible.
	 */
	private void proceed()
	{
		// When the setup is not ready yet, the check runs instead. Its completion callback calls
		// proceed again.
		if (this.isReadyToProceed() == true)
		  this.setupViewModel.requestWifiList();
	  else
		  this.checkSetupAndContinue();
	}
	
	/**
	 * Check if the user can proceed to the next step.
	 */
	private boolean canProceed()
	{
		WifiScanner.ScanResultEntry wifiEntry = this.setupViewModel.getSelectedWifi();
		
		if (wifiEntry == null)
		  return false;
		// An open network may proceed with an empty password. A secured one needs a non-empty
		// password, so a secured network with "" gives false.
		return !wifiEntry.isSecured() || !TextUtils.isEmpty( this.setupViewModel.getSelectedWifiPassword() );
	}
	
	/**
	 * Display the warning dialog about the selected network.
	 */
	private void showWarningDialog()
	{
		DialogFragment fragment = new WarningDialogFragment();
		fragment.show(this.getFragmentManager(), "WarningDialog");
	}
	
	/**
	 * Update the layouts visibility.
	 */
	private void updateVisibility()
	{
		// The list layout follows whether any networks are known, regardless of errors.
		boolean showList = this.setupViewModel.hasWifiNetworks();
		boolean hasError = !TextUtils.isEmpty( this.setupViewModel.getErrorMessage().getValue() );
		boolean showInfo = !TextUtils.isEmpty( this.setupViewModel.getProgressMessage().getValue() );
		
		if (this.errorLayout != null)
		  this.errorLayout.setVisibility( hasError ? View.VISIBLE : View.GONE);
		if (this.infoLayout != null)
		  this.infoLayout.setVisibility( (!hasError && showInfo) ? View.VISIBLE : View.GONE);
		
		if (this.networkListLayout != null)
		  this.networkListLayout.setVisibility( showList ? View.VISIBLE : View.GONE);
		// An error hides the connect button, leaving the retry button as the way to try again.
		if (this.connectButton != null)
		  this.connectButton.setVisibility( (!hasError) ? View.VISIBLE : View.GONE);
		
		if (this.passwordLayout != null) {
			WifiScanner.ScanResultEntry selected_wifi = this.setupViewModel.getSelectedWifi();

			// The password field appears only when the list is visible and the current selection
			// is secured.
			this.passwordLayout.setVisibility( (showList && (selected_wifi != null) && selected_wifi.isSecured()) ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onCreate( Bundle arguments )
	{
		super.onCreate( arguments );
		
		final PowerUsagePlugin plugin = (PowerUsagePlugin) this.getPlugin();
		// Without the plugin the step pops itself off the back stack.
		if (plugin == null) {
			this.popToBackStackTag();
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container, 
			Bundle savedInstanceState)
	{
		return inflater.inflate(PowerUsageLayouts.wifi_selection_fragment, container, false);
	}

	/**
	 * Completing the setup check feeds back into proceed, which now requests the network list.
	 */
	@Override
	protected void onSetupComplete()
	{
		this.proceed();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated( view, savedInstanceState );
		if (this.setupViewModel == null)
		  return;
		
		this.infoLayout = (LinearLayout)view.findViewById( PowerUsageIds.activity_indicator_layout );
		final TextView activityMessageView = (TextView)view.findViewById( PowerUsageIds.activity_indicator_message );
		
		this.errorLayout = (LinearLayout)view.findViewById( PowerUsageIds.error_layout );
		final TextView errorView = (TextView)view.findViewById( PowerUsageIds.error_message );
		
		Button buttonView = (Button)view.findViewById( PowerUsageIds.retry_button );
		buttonView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				proceed();
			}
		} );
		
		this.connectButton = (Button)view.findViewById( PowerUsageIds.connect_button );
		this.connectButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Refreshes the layouts before proceed so the screen matches the current view
				// model values.
				updateVisibility();
				proceed();
			}
		} );
		
		this.nextButton = (Button)view.findViewById( PowerUsageIds.next_button );
		this.nextButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Bundle arguments = new Bundle();
				// Reuses this fragment's target request code. View type 13 is passed through
				// unchanged.
				arguments.putInt( "view_type", 13 );
				showWidgetForResult(getTargetRequestCode(), arguments );
			}
		} );
		
		// Set up the network password controls.
		//
		{
  		this.passwordLayout = (LinearLayout)view.findViewById( PowerUsageIds.password_layout );
  		this.passwordView = (EditText)view.findViewById( PowerUsageIds.password_field );
  		
  		// Every text change, including programmatic setText calls, copies the text into the view
  		// model and re-evaluates the Next button.
  		passwordView.addTextChangedListener( new TextWatcher()
  		{
  			@Override
  			public void afterTextChanged( Editable editView )
  			{
  				String password = editView.toString();
				  setupViewModel.setSelectedWifiPassword( password );
				  updateNextButton();
  			}
  			
  			@Override
  			public void beforeTextChanged( CharSequence s, int start, int count, int after )
  			{
  				//Not used
  			}
  			
  			@Override
  			public void onTextChanged( CharSequence s, int start, int before, int count )
  			{
  				//Not used
  			}
  		} );
  		// Restores the stored password into the field. This fires the watcher, which writes the
  		// same value back and sets the Next button's initial state.
  		passwordView.setText( this.setupViewModel.getSelectedWifiPassword() );
		}
		
		// Set up the dongle network list controls.
		//
		{
			this.networkListLayout = (LinearLayout)view.findViewById( PowerUsageIds.network_list_layout );
  		
			ListView networkSetupView = (ListView)view.findViewById( PowerUsageIds.network_list );
  		this.networkAdapter = new WifiNetworkAdapter(
  				view.getContext(), 
  				PowerUsageLayouts.wifi_network_item );
  		networkSetupView.setAdapter( this.networkAdapter );
  		
  		networkSetupView.setOnItemClickListener( new AdapterView.OnItemClickListener()
  		{
  			@Override
  			public void onItemClick( AdapterView parentView, View itemView, int position, long id )
  			{
  				WifiScanner.ScanResultEntry entry = (WifiScanner.ScanResultEntry)WifiSelectionFragment.this.networkAdapter.getItem( position );
  				
  				// Compared by reference. The networks observer replaces the selection with the
  				// matching list entry, so clicking the selected row does nothing.
  				if (entry == setupViewModel.getSelectedWifi())
  				  return;
  				
  				// A weak network below 60 only triggers a warning. The selection still changes.
  				if (entry.getSignalLevel() < 60)
  				  showWarningDialog();
  				
  				setupViewModel.setSelectedWifi( entry );
  				// Switching networks discards the old password. Clearing the field fires the
  				// watcher, which stores an empty string.
  				setupViewModel.setSelectedWifiPassword( null );
  				passwordView.setText( null );
  				
  				networkAdapter.notifyDataSetChanged();
  				updateNextButton();
  				updateVisibility();
  			}
  		} );
		}
		
		// The connect button is enabled only while the view model reports true. Null or false
		// disables it.
		this.setupViewModel.getConnected().observe(
				this.getViewLifecycleOwner(), 
				
				new Observer<Boolean>() {
					
					public void onChanged( Boolean connecting )
					{
  					connectButton.setEnabled( Boolean.TRUE.equals( connecting ));
					}
				});
		
		// Set up the connectivity controls.
		//
		this.setupViewModel.getWifiNetworks().observe(
				this.getViewLifecycleOwner(), 
				
				new Observer<ArrayList>() {
					
					// The LiveData holds a raw ArrayList, so its entries are cast to scan result
					// entries when read.
					@SuppressWarnings("unchecked")
					public void onChanged( ArrayList networks )
					{
						networkAdapter.clear();
						if (networks != null)
						  networkAdapter.addAll( networks );
						
						// The previous selection is matched by SSID in the refreshed list and
						// swapped for the new entry object. This keeps the reference check in the
						// item click and the highlight in sync.
						if (setupViewModel.getSelectedWifi() != null) {
							// If we have a wifi selection, find it in the new networks
							
							boolean found = false;
							
							for (int entryNo = 0; entryNo < networkAdapter.getCount(); entryNo++) {
								WifiScanner.ScanResultEntry entry = (WifiScanner.ScanResultEntry)networkAdapter.getItem( entryNo );
								
								if (entry.getSsid().equals(setupViewModel.getSelectedWifi().getSsid())) {
									found = true;
									setupViewModel.setSelectedWifi( entry );
									break;
								}
							}
							// If the selected network has disappeared, both the selection and the
							// password are dropped, and the field is cleared through the watcher.
							if (!found) {
								setupViewModel.setSelectedWifi( null );
								setupViewModel.setSelectedWifiPassword( null );
								passwordView.setText( null );
							}
						}
						
						networkAdapter.notifyDataSetChanged();
						updateVisibility();
					}
				});
		
		this.setupViewModel.getProgressMessage().observe(
				this.getViewLifecycleOwner(), 
				
				new Observer<String>() {
					
					public void onChanged( String message )
					{
						if (activityMessageView != null)
						  activityMessageView.setText( message );
						else
						  Logger2.log("Missing activityIndicatorMessage view when handling change of infoMessage (" + message + ")!");
						updateVisibility();
					}
				});
		
		this.setupViewModel.getErrorMessage().observe(
				this.getViewLifecycleOwner(), 
				
				new Observer<String>() {
					
					public void onChanged( String message )
					{
						if (errorView != null)
  					  errorView.setText( message );
  					else
  					  Logger2.log("Missing errorMessage view when handling change of errorMessage (" + message + ")!");
						updateVisibility();
					}
				});
		this.bindWebAppLink((ImageView)view.findViewById( PowerUsageIds.wifi_web_app_link ));
		
		// Proceed if no networks are known yet
		//
		if (!this.setupViewModel.hasWifiNetworks())
		  this.proceed();
	}
	
	/**
	 * Dialog warning the user about the selected network.
	 */
	public static class WarningDialogFragment extends DialogFragment
	{
		/**
		 * A plain warning with an OK button and no callback. Dismissing it has no effect on the
		 * selection.
		 */
		@Override
		public Dialog onCreateDialog( Bundle savedInstanceState )
		{
			return new AlertDialog.Builder(getActivity())
			  .setTitle( PowerUsageStrings.warning_dialog_title)
			  .setMessage( PowerUsageStrings.warning_dialog_message)
			  .setPositiveButton(PowerUsageStrings.ok, null)
			  .setCancelable( true )
			  .create();
		}
	}
	
	/**
	 * Displays the list of networks for the user to select one.
	 */
	private class WifiNetworkAdapter extends ArrayAdapter
	{
		public WifiNetworkAdapter( Context context, int resource )
		{
			// Passing the wifi_name text view id makes the base adapter write each entry's string
			// form there. getView then overwrites that text with the SSID.
			super( context, resource, PowerUsageIds.wifi_name );
		}
		
		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			View view = super.getView( position, convertView, parent );
			WifiScanner.ScanResultEntry entry = (WifiScanner.ScanResultEntry)this.getItem( position );

			TextView ssidView = (TextView)view.findViewById( PowerUsageIds.wifi_name );
			if (ssidView != null)
			  ssidView.setText( entry.getSsid() );
			
			TextView signalView = (TextView)view.findViewById( PowerUsageIds.signal_level );
			if (signalView != null) {
				// The signal level is shown through the format resource. The same value drives the
				// below-60 warning on click.
				signalView.setText( getString( PowerUsageStrings.signal_level_format, entry.getSignalLevel() ));
			}
			
			ImageView lockView = (ImageView)view.findViewById( PowerUsageIds.lock_icon );
			if (lockView != null)
			  lockView.setVisibility( entry.isSecured() ? View.VISIBLE : View.INVISIBLE );
			
			WifiScanner.ScanResultEntry selectedEntry = setupViewModel.getSelectedWifi();
			
			// The selected row is found by SSID rather than by reference, so it stays highlighted
			// even before the selection has been rematched to the new entry.
			if ((selectedEntry != null) && entry.getSsid().equals(selectedEntry.getSsid()))
  			view.setBackgroundColor( getResources().getColor( PowerUsageColors.selected_item_background ));
			else
			  view.setBackgroundColor( getResources().getColor( PowerUsageColors.item_background ));
			return view;
		}
	}
}
