/*
 * Runs the wizard step that connects the phone to the power consumption dongle's own hotspot and
 * shows the dongle's MAC address, network name and device name. It watches the setup view model's
 * progress, error, connected and info-loaded values, and each change rebuilds the text and which
 * of the info, error and connected layouts is visible. It starts the Wi-Fi setup only when the
 * info has loaded, the views are bound, the base class reports it is ready to proceed, and the
 * phone is not already connected. The Next button opens a widget for a result instead of advancing
 * directly.
 */
package se.evrivik.lib.power_usage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import logging.Logger2;

/**
 * The fragment to make the connection to the power consumption dongle hotspot.
 */
public class DongleHotspotFragment extends SetupDongleWizardBaseFragment
{
	/** The consumption dongle hotspot connection message view. */
	private TextView activityMessageView;
	
	/** The view holding the activity message. */
	private LinearLayout infoLayout;
	
	/** The view shown when connected to the dongle hotspot. */
	private LinearLayout connectedLayout;
	
	/** The view holding the error message. */
	private LinearLayout errorLayout;
	
	/** The next button. */
	private Button nextButton;
	
	/** True if the views have been set up. */
	private boolean viewsReady;
	
	/**
	 * Try to advance to the Wi-Fi setup step.
	 */
	private void tryAdvance()
	{
		// Once connected to the hotspot there is nothing left to start, so repeated triggers from
		// the retry button, the info observer or setup completion do nothing.
		if (Boolean.TRUE.equals( setupViewModel.getConnected ().getValue() ))
		  return;
		
		// All three must hold. viewsReady is only set near the end of onViewCreated, so a call
		// that arrives before the views are bound does nothing.
		if (Boolean.TRUE.equals( setupViewModel.getInfoLoaded ().getValue() ) &&
				viewsReady &&
				this.isReadyToProceed() == true)
		  setupViewModel.startWifiSetup();
	}
	
	/**
	 * Update the layouts visibility.
	 */
	private void updateVisibility()
	{
		// Null and false both count as not connected, and an empty or null message counts as no
		// message.
		boolean connected = Boolean.TRUE.equals( this.setupViewModel.getConnected().getValue() );
		boolean hasError = !TextUtils.isEmpty( this.setupViewModel.getErrorMessage().getValue() );
		boolean showInfo = !TextUtils.isEmpty( this.setupViewModel.getProgressMessage().getValue() );
		
		// An error takes precedence over the other layouts. For example, connected true with an
		// error text shows only the error layout and hides both the connected and info layouts.
		if (this.connectedLayout != null)
		  this.connectedLayout.setVisibility( (!hasError && connected) ? View.VISIBLE : View.GONE);
		if (this.errorLayout != null)
		  this.errorLayout.setVisibility( hasError ? View.VISIBLE : View.GONE);
		if (this.infoLayout != null)
		  this.infoLayout.setVisibility( (showInfo && !hasError) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The Bundle passed here is the saved-state bundle, even though the parameter is called
	 * arguments. It is null only on a fresh creation.
	 */
	@Override
	public void onCreate( Bundle arguments )
	{
		super.onCreate( arguments );
		
		final PowerUsagePlugin plugin = (PowerUsagePlugin) this.getPlugin();
		// Without the plugin the step cannot run, so the fragment pops itself and skips the view
		// model initialization.
		if (plugin == null) {
			this.popToBackStackTag();
			return;
		}
		
		// The view model is initialized from the fragment arguments only on a fresh creation.
		// After recreation the saved-state bundle is non-null and initialize is skipped. The
		// argument keys carry the step-one fragment's class name and must match the keys that
		// fragment writes.
		if (arguments == null) {
			arguments = this.getArguments();
			if (arguments != null)
			  this.setupViewModel.initialize(
			  		arguments.getString( "se.evrivik.lib.power_usage.SetupDongleWizardStep1Fragment.DongleMacAddress" ),
			  		arguments.getString( "se.evrivik.lib.power_usage.SetupDongleWizardStep1Fragment.FacilityAddress" ),
			  		arguments.getString( "se.evrivik.lib.power_usage.SetupDongleWizardStep1Fragment.FacilityId" ));
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container, 
			Bundle savedInstanceState)
	{
		return inflater.inflate(PowerUsageLayouts.dongle_hotspot_fragment, container, false);
	}

	/**
	 * Setup completion is one of the triggers that may start the Wi-Fi setup, subject to the
	 * checks in tryAdvance.
	 */
	@Override
	protected void onSetupComplete()
	{
		tryAdvance();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated( view, savedInstanceState );
		// Without a view model no views are bound and viewsReady stays false, so tryAdvance can
		// never start the Wi-Fi setup from this view.
		if (this.setupViewModel == null)
		  return;
		
		// This field and the later mac_address field both show the dongle MAC address from the
		// view model.
		TextView dongleMacView = (TextView)view.findViewById( PowerUsageIds.dongle_mac_address );
		dongleMacView.setText( this.setupViewModel.getDongleMacAddress() );
		
		final TextView dongleTypeView = (TextView)view.findViewById( PowerUsageIds.dongle_type );
		this.infoLayout = (LinearLayout)view.findViewById( PowerUsageIds.activity_indicator_layout );
		this.activityMessageView = (TextView)view.findViewById( PowerUsageIds.activity_indicator_message );
		this.connectedLayout = (LinearLayout)view.findViewById( PowerUsageIds.connected_layout );
		final TextView wifiNameView = (TextView)view.findViewById( PowerUsageIds.wifi_name );
		final TextView macAddressView = (TextView)view.findViewById( PowerUsageIds.mac_address );
		if (macAddressView != null)
		  macAddressView.setText( this.setupViewModel.getDongleMacAddress() );
		
		this.errorLayout = (LinearLayout)view.findViewById( PowerUsageIds.error_layout );
		final TextView errorView = (TextView)view.findViewById( PowerUsageIds.error_message );
		
		Button buttonView = (Button)view.findViewById( PowerUsageIds.retry_button );
		buttonView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				tryAdvance();
			}
		} );
		
		this.nextButton = (Button)view.findViewById( PowerUsageIds.next_button );
		this.nextButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Bundle arguments = new Bundle();
				// Reuses this fragment's target request code, so the result goes to whoever
				// targeted this fragment. View type 12 is passed through unchanged.
				arguments.putInt( "view_type", 12 );
				showWidgetForResult(getTargetRequestCode(), arguments );
			}
		} );
		// Set only after the click listeners exist. Observers registered below may fire
		// immediately with the current values and call tryAdvance.
		this.viewsReady = true;
		
		// Set up the connectivity controls.
		//
		if (TextUtils.isEmpty( this.setupViewModel.getInfoHtml() )) {
			// Load the info view
			this.setupViewModel.loadInfoIfMissing();
			this.setupViewModel.getInfoLoaded().observe(
					this.getViewLifecycleOwner(), 
					
					new Observer<Boolean>() {
						
						public void onChanged( Boolean ready )
						{
							if (Boolean.TRUE.equals( ready )) {
								bindWebAppLink((ImageView)view.findViewById( PowerUsageIds.hotspot_web_app_link ));
								tryAdvance();
							}
						}
					});
		}
		else
		  bindWebAppLink((ImageView)view.findViewById( PowerUsageIds.hotspot_web_app_link ));
		
		// The message text is set before updateVisibility so the info layout never appears with a
		// stale message.
		this.setupViewModel.getProgressMessage().observe(
				this.getViewLifecycleOwner(), 
				
				new Observer<String>() {
					
					public void onChanged( String message )
					{
					  if (DongleHotspotFragment.this.activityMessageView != null)
					    DongleHotspotFragment.this.activityMessageView.setText( message );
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
		// Connected fills the network name with the dongle SSID and the type with the selected
		// device name and enables Next. Null or false clears both and disables Next.
		this.setupViewModel.getConnected().observe(
				this.getViewLifecycleOwner(), 
				
				new Observer<Boolean>() {
					
					public void onChanged( Boolean connected )
					{
						if (wifiNameView != null) {
						  if (Boolean.TRUE.equals( connected ))
						    wifiNameView.setText( setupViewModel.getDongleSsid() );
						  else
						    wifiNameView.setText( null );
						}
						else
		          Logger2.log("Missing wifiName view when handling change of connectedToDongleHotspot (" + connected + ")!");
						
						if (dongleTypeView != null) {
						  if (Boolean.TRUE.equals( connected ))
						    dongleTypeView.setText( setupViewModel.getSelectedDeviceName() );
						  else
						    dongleTypeView.setText( null );
						}
						else
		          Logger2.log("Missing dongleType view when handling change of connectedToDongleHotspot (" + connected + ")!");
						
						if (nextButton != null)
						  nextButton.setEnabled( Boolean.TRUE.equals( connected ));
						else
		          Logger2.log("Missing nextButton view when handling change of connectedToDongleHotspot (" + connected + ")!");

						updateVisibility();
					}
				});
		// On a fresh view the setup check always runs. After a restore it runs again only if the
		// base class says it is not yet ready to proceed.
		if ((savedInstanceState == null) || !this.isReadyToProceed())
		  this.checkSetupAndContinue();
	}

	/**
	 * Disconnect from the dongle hotspot if we are still connected to it.
	 */
	@Override
	public boolean isChecked()
	{
		// Leaving this step drops the hotspot connection as a side effect, before returning the
		// base class's answer.
		if (this.setupViewModel != null)
		  this.setupViewModel.disconnectFromDongle();
		return super.isChecked();
	}
}
