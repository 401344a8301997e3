/*
 * Drives a dongle setup wizard: it finds which dongle type answers with the expected MAC address,
 * joins its Wi-Fi hotspot, registers the dongle with the usage provider, scans the networks the
 * dongle can see and sends the chosen credentials to it. Results reach the UI through
 * MutableLiveData fields posted from callback threads. Each dongle-dependent flow passes through
 * ensureDongleAvailable, which checks the MAC and, on mismatch, hands off to ConnectResultHandler
 * to join the hotspot and block on the connecting monitor until setConnecting(false) wakes it.
 * AtomicBoolean flags stop repeated requests from starting the same work twice, and the flows read
 * dongleMacAddress, which initialize or restoreState sets.
 */
package se.evrivik.lib.power_usage.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.http.HttpClient;
import logging.Logger2;
import app.media.AppExecutors;
import app.media.ConnectivityMonitor;
import dongle.DongleClient;
import dongle.DongleType;
import dongle.MqttParams;
import se.evrivik.lib.mapfragment.CompanyHeaderConnection;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.power_usage.CallbackReceiver;
import se.evrivik.lib.power_usage.PowerUsageFacilitySettings;
import se.evrivik.lib.power_usage.PowerUsageMonitor;
import se.evrivik.lib.power_usage.PowerUsagePlugin;
import se.evrivik.lib.power_usage.PowerUsageSetting;
import se.evrivik.lib.power_usage.PowerUsageStrings;
import se.evrivik.lib.power_usage.WifiScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 ** Holds state across activity restarts:
 **  - The nearby networks scanned by the dongle.
 **  - Selected device and wifi.
 **  - Dongle ID
 **  - Connection status.
 **
 **/
public class SetupDongleWizardViewModel extends AndroidViewModel implements CallbackReceiver.ReceiveCallback {
    /**
     * Sixty seconds in milliseconds (60000); it bounds both the Timer-based wait for a Wi-Fi
     * broadcast and the network request on API 29 and later.
     */
    private static final int CONNECT_TIMEOUT_MS         = (int) TimeUnit.SECONDS.toMillis(60);
    private final PowerUsagePlugin                      plugin;
    private final WifiManager                           wifiManager;
    private final ConnectivityManager                   connectivityManager;
    /**
     * Posted true when a MAC check matched, false on failure or disconnect; ResultNotifier reads
     * it to decide what result is passed on.
     */
    final         MutableLiveData<Boolean>              connected           = new MutableLiveData<>();
    private final MutableLiveData<Boolean>              infoLoaded          = new MutableLiveData<>();
    /**
     * A null value clears the progress text; every flow posts null here when it finishes.
     */
    final         MutableLiveData<String>               progressMessage     = new MutableLiveData<>();
    /**
     * A null value clears the error; each new dongle check starts by posting null.
     */
    final         MutableLiveData<String>               errorMessage        = new MutableLiveData<>();
    private final MutableLiveData<Boolean>              networksLoaded      = new MutableLiveData<>();
    /**
     * Posted null when the scan failed or the dongle was unreachable, otherwise the dongle's list,
     * which may be empty.
     */
    private final MutableLiveData<ArrayList>            wifiNetworks        = new MutableLiveData<>();
    private final MutableLiveData<Boolean>              applyResult         = new MutableLiveData<>();
    /**
     * Guards fetchInfoHtml so only one download runs at a time.
     */
    private final        AtomicBoolean                  fetchingInfo        = new AtomicBoolean(false);
    /**
     * Doubles as the monitor that ConnectResultHandler waits on; change it through setConnecting
     * when a thread may be waiting, so notifyAll wakes it.
     */
    final                AtomicBoolean                  connecting          = new AtomicBoolean(false);
    private final        AtomicBoolean                  loadingWifi         = new AtomicBoolean(false);
    private final        AtomicBoolean                  savingConfig         = new AtomicBoolean(false);
    /**
     * Set once a device type answered with the expected MAC, so startWifiSetup skips the device
     * scan on later runs.
     */
    private final        AtomicBoolean                  dongleFound          = new AtomicBoolean(false);
    /**
     * Set by startTimeout and cleared by cancelTimeout; only the pre-API-29 connect path uses it.
     */
    private              TimerTask                      timeoutTask;
    private              Timer                          timer;
    private              String                         dongleMacAddress;
    private              String                         deviceId;
    private              String                         dongleSsid;
    /**
     * -1 means unknown; disconnectFromDongle only removes a network when the id is something else.
     */
    private              int                            dongleNetworkId      = -1;
    private              String                         infoUri;
    private              String                         infoHtml;
    /**
     * Chosen by the UI and kept across restarts by saveState and restoreState, together with the
     * password below.
     */
    private              WifiScanner.ScanResultEntry    selectedWifi;
    private              String                         selectedWifiPassword;
    private              CallbackReceiver               wifiStateReceiver;
    private              DongleType                     selectedDevice;
    /**
     * Filled by registerDongle and sent to the dongle with the Wi-Fi credentials.
     */
    private              MqttParams mqttParams;
    private              PowerUsageFacilitySettings     meterSettings;
    /**
     * The live hotspot request on API 29 and later, kept so it can be unregistered before a new
     * request and on disconnect.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    public SetupDongleWizardViewModel(
            Application app,
            PowerUsagePlugin plugin)
        {
        super(app);
        this.plugin = plugin;
        // Either system service may be null; the connect paths, disconnect and receive check for
        // that before use.
        this.wifiManager = app.getSystemService(WifiManager.class);
        this.connectivityManager = app.getSystemService(ConnectivityManager.class);
        }

    /**
     * Replaces any earlier timeout with a fresh one-shot Timer; if no matching broadcast arrives
     * within CONNECT_TIMEOUT_MS the receiver is dropped and the help text is shown, which also
     * ends the connecting wait.
     */
    private void startTimeout() {
        cancelTimeout();
        timeoutTask = new TimerTask() {
            @Override
            public void run()
                {
                unregisterWifiReceiver();
                showHelpText();
                }
            };
        timer = new Timer();
        timer.schedule(timeoutTask, CONNECT_TIMEOUT_MS);
        }

    /**
     * Second MAC check, made after the hotspot is joined. Every branch ends the connecting phase,
     * so a thread waiting in ConnectResultHandler resumes and reads connected.
     */
    private void verifyDongle() {
        DongleClient client = selectedDevice.getClient();
        client.requestMacAddress(new DongleClient.MacAddressCallback() {
            @Override
            public void onMacAddress(String macAddress)
                {
                // A null reply from the dongle fails the match and is reported as not responding
                // rather than as a wrong dongle.
                boolean matches = dongleMacAddress.equalsIgnoreCase(macAddress);
                // Set error message.
                if (matches)
                    { progressMessage.postValue(null); }
                else if (macAddress == null)
                    { errorMessage.postValue(getText(PowerUsageStrings.dongleNotResponding)); }
                else
                    { errorMessage.postValue(getText(PowerUsageStrings.wrongDongle)); }
                // Report result.
                connected.postValue(matches);
                setConnecting(false);
                }
            });
        }

    /**
     * Reached from both connect paths and from receive once the phone is on the hotspot; the id is
     * kept so the older disconnect path can remove that network.
     */
    private void handleNetworkJoined(int networkId) {
        progressMessage.postValue(getText(PowerUsageStrings.verifyingDongle));
        dongleNetworkId = networkId;
        verifyDongle();
        }

    /**
     * Failure end of a connect attempt: builds a help message and releases the connecting wait
     * with connected false. If a dongle type was already confirmed only its description follows
     * the intro; otherwise every type is listed in orderDevices order, default first, each as a
     * blank line, label, newline and description.
     */
    private void showHelpText() {
        StringBuilder message = new StringBuilder(getText(PowerUsageStrings.dongleHelpIntro));
        if (dongleFound.get())
            {
            message.append('\n');
            message.append(getText(selectedDevice.getDescriptionRes()));
            }
        else for(DongleType dongle: orderDevices())
            {
            message.append("\n\n");
            message.append(getText(dongle.getLabelRes()));
            message.append('\n');
            message.append(getText(dongle.getDescriptionRes()));
            }
        errorMessage.postValue(message.toString());
        connected.postValue(false);
        setConnecting(false);
        }

    /**
     * Registers the single lazily created receiver for NETWORK_STATE_CHANGED_ACTION, so
     * unregisterWifiReceiver later removes the same instance.
     */
    private void registerWifiReceiver() {
        // Android 14+ requires receivers to specify export flags
        if (Build.VERSION.SDK_INT >= 34)
            {
            // Receive wifi state broadcasts from the OS
            MfrApplication.getInstance().registerReceiver(
                getWifiReceiver(),
                new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION),
                Context.RECEIVER_EXPORTED);
            }
        else
            {
            // Older versions do not require receivers to specify flags.
            MfrApplication.getInstance().registerReceiver(
                getWifiReceiver(),
                new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            }
        }

    /**
     * Called only after the dongle was confirmed reachable. The list is posted even when null so
     * observers can tell a failed scan (null) from an empty one; loadingWifi is cleared before
     * networksLoaded turns true, so a request made after observers see true is not ignored.
     */
    private void loadWifiNetworks() {
        progressMessage.postValue(getText(PowerUsageStrings.scanningWifiNetworks));
        DongleClient client = selectedDevice.getClient();
        client.scanWifi(new DongleClient.ScanResultCallback() {
            @Override
            public void onResult(ArrayList<WifiScanner.ScanResultEntry> scanResults)
                {
                progressMessage.postValue(null);
                wifiNetworks.postValue(scanResults);
                // Set error message.
                if (scanResults == null)
                    { errorMessage.postValue(getText(PowerUsageStrings.wifiScanFailed)); }
                else if (scanResults.isEmpty())
                    { errorMessage.postValue(getText(PowerUsageStrings.noWifiNetworksFound)); }
                loadingWifi.set(false);
                networksLoaded.postValue(true);
                }
            });
        }

    /**
     * infoLoaded goes false first, then true when the download ends or at once when there is no
     * URI. A second call during a download returns without posting true, leaving the running
     * download to do it.
     */
    private void fetchInfoHtml() {
        infoLoaded.postValue(false);
        if (infoUri == null)
            {
            Logger2.debug("Missing info URI when requesting info HTML.");
            infoLoaded.postValue(true);
            return;
            }
        if (fetchingInfo.getAndSet(true))
            {
            Logger2.debug("Already fetching info HTML when handling new request.");
            return;
            }
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run()
                {
                // Load facility info from web server.
                Uri url = Uri.parse(infoUri);
                MfrApplication app = MfrApplication.getInstance();
                CompanyHeaderConnection connection = app.getIdentity();
                HttpClient client = new HttpClient(connection);
                HttpClient.HttpRequest request = client.newGet(url, null);
                // Runs on the background executor; infoHtml is written from that thread and later
                // read by getInfoHtml and saveState.
                infoHtml = client.executeSync(request);
                // Cleared before infoLoaded turns true, so a reload started by an observer of that
                // change is not turned away.
                fetchingInfo.set(false);
                infoLoaded.postValue(true);
                }
            });
        }

    /**
     * Each early return clears savingConfig so a later requestSendCredentials can run. An open
     * network needs no password; a secured one with a null or empty password is refused.
     */
    private void sendWifiCredentials() {
        // Check that a wifi and, if needed, a password is selected.
        if (selectedWifi == null)
            {
            errorMessage.postValue(getText(PowerUsageStrings.noWifiSelected));
            savingConfig.set(false);
            return;
            }
        else if (selectedWifi.isSecured() && TextUtils.isEmpty(selectedWifiPassword))
            {
            errorMessage.postValue(getText(PowerUsageStrings.missingWifiPassword));
            savingConfig.set(false);
            return;
            }
        // Request dongle to apply credentials.
        progressMessage.postValue(getText(PowerUsageStrings.sendingWifiConfig));
        DongleClient client = selectedDevice.getClient();
        // The dongle receives its own MAC, the chosen SSID, the password and the MQTT parameters
        // last returned by registerDongle; mqttParams is null if registration has not run since
        // initialize.
        client.saveWifiConfig(dongleMacAddress, selectedWifi.getSsid(), selectedWifiPassword, mqttParams,
                new DongleClient.ConfigResultCallback() {
            @Override
            public void onConfigured(boolean success, String errorStringId)
                {
                // Find error message from Wi-Fi module if configure failed.
                if (!success)
                    {
                    String errorText;
                    // The dongle's error text is used as given; a null or empty one falls back to
                    // the generic unknown-error string, and either is then inserted into the
                    // wifiConfigFailed format.
                    if (TextUtils.isEmpty(errorStringId))
                        errorText = getText(PowerUsageStrings.unknownError);
                    else
                        errorText = errorStringId;
                    errorText = String.format(getText(PowerUsageStrings.wifiConfigFailed), errorText);
                    errorMessage.postValue(errorText);
                    }
                // Report result
                applyResult.postValue(success);
                savingConfig.set(false);
                }
            });
        }

    /**
     * Does nothing when initialize found no settings API; otherwise the new meter id is stored and
     * all facility settings are saved.
     */
    private void storeMeterId(String meterId) {
        if (meterSettings == null)
            return;
        meterSettings.meterId.setValue(meterId);
        meterSettings.saveAll(getApplication());
        }

    /**
     * Setting and notifying under the monitor pairs with the wait loop in ConnectResultHandler:
     * the waiter checks the flag under the same lock, so a change cannot slip in between its check
     * and its wait.
     */
    private void setConnecting(boolean value)
        {
        synchronized (connecting)
            {
            connecting.set(value);
            connecting.notifyAll();
            }
        }

    /**
     * Used on the pre-API-29 path. An empty device password gives an open network with key
     * management NONE and no preSharedKey; otherwise WPA-PSK with the password wrapped in double
     * quotes, the form WifiConfiguration takes for a passphrase. SSID is dongleSsid, already
     * quoted by tryDeviceAt.
     */
    private WifiConfiguration createWifiConfiguration(WifiManager wifiManager) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = dongleSsid;
        configuration.preSharedKey = TextUtils.isEmpty(selectedDevice.getPassword()) ? null : quoteSsid(selectedDevice.getPassword());
        configuration.status = WifiConfiguration.Status.ENABLED;
        // Protocols
        configuration.allowedKeyManagement.set(TextUtils.isEmpty(selectedDevice.getPassword()) ? WifiConfiguration.KeyMgmt.NONE : WifiConfiguration.KeyMgmt.WPA_PSK);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        // One above the highest priority among the other saved networks, so the dongle hotspot
        // ranks first; with no other saved network the maximum stays Integer.MIN_VALUE and the
        // priority becomes MIN_VALUE + 1.
        configuration.priority = getMaxOtherPriority(wifiManager) + 1;
        return configuration;
        }


    /**
     * Cancelling the task stops the one-shot schedule; null marks that no timeout is pending.
     */
    private void cancelTimeout() {
        if (timeoutTask != null)
            {
            timeoutTask.cancel();
            timeoutTask = null;
            }
        }

    /**
     * Entry point of every dongle-dependent flow. The MAC check replies on the DongleClient
     * callback; ConnectResultHandler then tries to join the hotspot on mismatch and finally
     * delivers the outcome to callback on the main thread.
     */
    private void ensureDongleAvailable(ConnectCallback callback) {
        errorMessage.postValue(null);
        progressMessage.postValue(getText(PowerUsageStrings.checkingDongleConnection));
        checkMacMatch(new ConnectResultHandler(this, callback));
        }

    /**
     * Compares case-insensitively, so "AA:BB" and "aa:bb" match; a null reply gives false.
     */
    private void checkMacMatch(ConnectCallback callback) {
        DongleClient client = selectedDevice.getClient();
        client.requestMacAddress(new DongleClient.MacAddressCallback() {
            @Override
            public void onMacAddress(String macAddress)
                { callback.onResult(dongleMacAddress.equalsIgnoreCase(macAddress)); }
            });
        }

    /**
     * Runs after a device type was found, or directly from a repeated startWifiSetup. It asks the
     * usage provider to create or look up the dongle's node; CREATED and EXISTING both store the
     * meter id and go on to ensureDongleReady, while ERROR or a missing provider stops with an
     * error message.
     */
    private void registerDongle()
        {
        // Ensure dongle node is registered.
        progressMessage.postValue(getText(PowerUsageStrings.registeringDongle));
        errorMessage.postValue(null);
        // Get data provider
        PowerUsageMonitor usageMonitor = plugin.getUsageProvider();
        if (usageMonitor == null)
            {
            Logger2.error("Missing data provider when setting up IoT node for dongle!");
            errorMessage.postValue(getText(PowerUsageStrings.missingDataProvider));
            connecting.set(false);
            return;
            }
        // Request IoT node.
        usageMonitor.createDongle(dongleMacAddress, selectedDevice, new PowerUsageMonitor.CreationCallback() {
            @Override
            public void onCreated(String macAddress, PowerUsageMonitor.CreationResult creationResult,
                                  MqttParams mqttParams, String meterId)
                {
                // Saved before the switch, so sendWifiCredentials has the parameters whatever the
                // creation result.
                SetupDongleWizardViewModel.this.mqttParams = mqttParams;
                // Read before storeMeterId overwrites it, so the EXISTING branch can log when the
                // node's meter id changed.
                String oldMeterId = getStoredMeterId();
                switch (creationResult)
                    {
                    case CREATED:
                        Logger2.debug("Dongle IoT node created, dongle: " + macAddress +
                            ", meterId: " + meterId + ", mqtt params: " + mqttParams);
                        // Update local stored meter Id.
                        storeMeterId(meterId);
                        // Report request success.
                        progressMessage.postValue(getText(PowerUsageStrings.dongleRegistered));
                        ensureDongleReady();
                        break;
                    case EXISTING:
                        // Update local stored meter Id.
                        storeMeterId(meterId);
                        if (!Objects.equals(meterId, oldMeterId))
                            Logger2.info("Dongle IoT node changed: " + oldMeterId + "  ->  " + meterId);
                        // Report request success.
                        progressMessage.postValue(getText(PowerUsageStrings.dongleAlreadyRegistered));
                        ensureDongleReady();
                        break;
                    case ERROR:
                        Logger2.debug("Failed registering dongle: " + macAddress);
                        // Report error to UI.
                        errorMessage.postValue(getText(PowerUsageStrings.dongleRegistrationFailed));
                        connecting.set(false);
                        break;
                    default:
                        break;
                    }
                }
            });
        }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; catching it
     * lets both the timeout and receive call this without tracking registration.
     */
    private void unregisterWifiReceiver() {
        try
            { MfrApplication.getInstance().unregisterReceiver(getWifiReceiver()); }
        catch (IllegalArgumentException error)
            { Logger2.debug("Network state change receiver not registered when attempting to unregister."); }
        }

    /**
     * Last step of startWifiSetup: re-checks the dongle, joining the hotspot if needed, and ends
     * the connecting phase whatever the result; on failure any error posted along the way stays
     * visible.
     */
    private void ensureDongleReady() {
        ensureDongleAvailable(new ConnectCallback() {
            @Override
            public void onResult(boolean connected)
                {
                progressMessage.postValue(null);
                if (connected)
                    { errorMessage.postValue(null); }
                setConnecting(false);
                }
            });
        }

    /**
     * API 29+ path, called from ConnectResultHandler on its thread. Any earlier callback is
     * unregistered first so only one request is live. Success leads to handleNetworkJoined and the
     * MAC check; onUnavailable, which also fires when CONNECT_TIMEOUT_MS passes, shows the help
     * text.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    final void connectViaNetworkRequest()
        {
        if (connectivityManager == null)
            {
            Logger2.warning("Missing ConnectivityManager when connecting to dongle hotspot!");
            showHelpText();
            return;
            }
        if (networkCallback != null)
            { connectivityManager.unregisterNetworkCallback(networkCallback); }
        // Build network request
        // The AMS reader's access point is open (empty password): no passphrase for it.
        WifiNetworkSpecifier.Builder specifierBuilder = WifiSpecifierBuilders.newBuilder().setSsid(getDongleSsid());
        if (!TextUtils.isEmpty(selectedDevice.getPassword()))
            specifierBuilder.setWpa2Passphrase(selectedDevice.getPassword());
        WifiNetworkSpecifier specifier = specifierBuilder.build();
        // Asks for a Wi-Fi network without the internet capability, so a hotspot with no internet
        // access can still satisfy the request.
        NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(specifier).build();
        // Build network callback handler
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @RequiresApi(api = Build.VERSION_CODES.Q)
            @Override
            public void onAvailable(Network network)
                {
                super.onAvailable(network);
                // Ensure traffic flows to the dongle rather than other networks.
                connectivityManager.bindProcessToNetwork(network);
                // Get network ID for new connection.
                WifiInfo wifiInfo = (WifiInfo) wifiManager.getConnectionInfo();
                // The id is read from the current connection info after the process is bound to
                // the new network.
                handleNetworkJoined(wifiInfo.getNetworkId());
                }

            @Override
            public void onUnavailable()
                {
                super.onUnavailable();
                showHelpText();
                }
            };
        // Request network
        connectivityManager.requestNetwork(request, networkCallback, CONNECT_TIMEOUT_MS);
        }

    /**
     * Pre-API-29 path: if the phone is already on the dongle SSID it goes straight to
     * verification. Otherwise it drops the current network, adds or updates the saved dongle
     * network and enables it, then waits for a broadcast in receive or for the timeout. The
     * receiver and timer are set up before reconnect, so the state change it causes is not missed.
     */
    final void connectViaWifiManager() {
        if (wifiManager == null)
            {
            Logger2.warning("Missing WifiManager when connecting to dongle hotspot!");
            showHelpText();
            return;
            }
        WifiInfo wifiInfo = (WifiInfo) wifiManager.getConnectionInfo();
        // WifiInfo.getSSID returns a UTF-8 name in double quotes, which is why dongleSsid is
        // stored quoted.
        if (wifiInfo != null && dongleSsid.equals(wifiInfo.getSSID()))
            {
            // Already connected to dongle WiFi.
            handleNetworkJoined(wifiInfo.getNetworkId());
            return;
            }
        // Disconnect from current WiFi network.
        wifiManager.disconnect();
        WifiConfiguration wifiConfiguration = createWifiConfiguration(wifiManager);
        // -1 means no saved configuration has this SSID.
        int networkId = findNetworkId(wifiManager, dongleSsid);
        // Add dongle network if missing.
        if (networkId == -1)
            { networkId = wifiManager.addNetwork(wifiConfiguration); }
        // Update existing dongle network.
        else
            {
            wifiConfiguration.networkId = networkId;
            wifiManager.updateNetwork(wifiConfiguration);
            wifiManager.saveConfiguration();
            networkId = findNetworkId(wifiManager, dongleSsid);
            }
        // Passing true makes the phone try only this network, so it does not fall back to another
        // saved one.
        wifiManager.enableNetwork(networkId, true);
        registerWifiReceiver();
        startTimeout();
        wifiManager.reconnect();
        }

    /**
     * Tries each device type in turn, default first, until one answers with the expected MAC.
     */
    private void scanDevices()
        {
        ArrayList<DongleType> devices = orderDevices();
        tryDeviceAt(devices, 0);
        }

    /**
     * Recursive step: each failed check calls this again with index + 1 from its callback. Past
     * the end, the help text is shown unless an earlier attempt already left an error. For
     * example, with three types and the second matching, index 0 fails, index 1 succeeds and index
     * 2 is never tried.
     */
    private void tryDeviceAt(List<DongleType> devices, int index) {
        // Check if all devices have been tried.
        if (index >= devices.size())
            {
            if (TextUtils.isEmpty(errorMessage.getValue()))
                showHelpText();
            return;
            }
        // Try to connect to dongle WiFi network.
        selectedDevice = devices.get(index);
        // Set true for each attempt so ConnectResultHandler waits while this device's hotspot
        // connection is pending.
        connecting.set(true);
        ensureDongleAvailable(new ConnectCallback() {
            @Override
            public void onResult(boolean connected)
                {
                progressMessage.postValue(null);
                if (connected)
                    {
                    errorMessage.postValue(null);
                    // Stored quoted to match WifiInfo.getSSID and WifiConfiguration.SSID in the
                    // older-path comparisons.
                    dongleSsid = quoteSsid(selectedDevice.getDeviceName());
                    dongleFound.set(true);
                    // The hotspot is released and the connecting flag cleared before registration
                    // starts.
                    disconnectFromDongle();
                    connecting.set(false);
                    registerDongle();
                    }
                else
                    { tryDeviceAt(devices, index + 1); }
                }
            });
        }


    /**
     * Skips the dongle's own entry so its earlier priority does not count.
     */
    private int getMaxOtherPriority(WifiManager wifiManager) {
        int max = Integer.MIN_VALUE;
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration configuration: configurations)
            {
            if (!dongleSsid.equals(configuration.SSID))
                { max = Math.max(configuration.priority, max); }
            }
        return max;
        }

    /**
     * Returns null when the plugin has no settings API; storeMeterId then does nothing and
     * getStoredMeterId returns null.
     */
    private PowerUsageFacilitySettings loadUsageSettings(String key)
        {
        PowerUsageSetting api = plugin.getApi();
        if (api == null)
            { Logger2.warning("Missing settings"); return null; }
        return api.createForFacility(key);
        }

    /**
     * Matches the quoted SSID exactly and returns the first match's id, or -1 when nothing matches
     * or wifiManager is null.
     */
    private static int findNetworkId(WifiManager wifiManager, String ssid)
        {
        if (wifiManager == null)
            return -1;
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        for(WifiConfiguration configuration: configurations)
            {
            if (ssid.equals(configuration.SSID))
                return configuration.networkId;
            }
        return -1;
        }

    private String getStoredMeterId() {
        if (meterSettings != null)
            return meterSettings.meterId.getValue();
        else
            return null;
        }

    /**
     * Wraps the name in double quotes, so abc becomes "abc".
     */
    private static String quoteSsid(String baseSsid)
        { return "\"" + baseSsid + "\""; }

    /**
     * The default type comes first, followed by every other DongleType in declaration order, so
     * each type appears once.
     */
    private ArrayList<DongleType> orderDevices()
        {
        DongleType defaultDevice = plugin.getDefaultDongleType();
        ArrayList<DongleType> devices = new ArrayList<>();
        devices.add(defaultDevice);
        for (DongleType device: DongleType.values())
            {
            if (device != defaultDevice)
                { devices.add(device); }
            }
        return devices;
        }

    final String getText(int stringId)
        { return getApplication().getString(stringId); }

    /**
     * Created once and reused so register and unregister act on the same instance; the view model
     * itself receives the broadcasts through receive.
     */
    private CallbackReceiver getWifiReceiver()
        {
        if (wifiStateReceiver == null)
            { wifiStateReceiver = new CallbackReceiver(this); }
        return wifiStateReceiver;
        }
    // -----------------------------------------------------------------------------------------------------------------
    // Public methods

    public boolean isWifiEnabled()
        { return wifiManager != null && wifiManager.isWifiEnabled(); }

    /**
     * Reads the keys written by saveState. The selected Wi-Fi entry is rebuilt only when its SSID
     * was saved, with unsecured and quality 0 as defaults.
     */
    public void restoreState(Bundle state)
        {
        dongleMacAddress = state.getString("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.DongleMacAddress");
        dongleNetworkId = state.getInt("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.DongleNetworkId");
        infoHtml = state.getString("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.InfoHtml");
        String selectedWifiSsid = state.getString("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.SelectedWifiSsid");
        if (selectedWifiSsid != null)
            {
            boolean selectedWifiEncrypted =
                state.getBoolean("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.SelectedWifiEncrypted",  false);
            int selectedWifiQuality =
                state.getInt("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.SelectedWifiQuality",  0);
            selectedWifi = new WifiScanner.ScanResultEntry(selectedWifiSsid, selectedWifiEncrypted, selectedWifiQuality);
            }
        selectedWifiPassword = state.getString("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.SelectedWifiPassword");
        }

    /**
     * Keeps only the MAC, network id, info HTML and the selected Wi-Fi with its password; the
     * device type, found flag and LiveData values are not saved.
     */
    public void saveState(Bundle state)
        {
        state.putString("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.DongleMacAddress", dongleMacAddress);
        state.putInt("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.DongleNetworkId", dongleNetworkId);
        state.putString("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.InfoHtml", infoHtml);
        if (selectedWifi != null)
            {
            state.putString("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.SelectedWifiSsid", selectedWifi.getSsid());
            state.putBoolean("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.SelectedWifiEncrypted", selectedWifi.isSecured());
            state.putInt("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.SelectedWifiQuality", selectedWifi.getSignalLevel());
            }
        state.putString("se.evrivik.lib.power_usage.SetupDongleWizardViewModel.SelectedWifiPassword", selectedWifiPassword);
        }

    /**
     * networksLoaded goes false at once, even when a load is already running, and true when that
     * load ends. On a failed dongle check the list is posted as null, which hasWifiNetworks treats
     * as no networks.
     */
    public void requestWifiList()
        {
        networksLoaded.postValue(false);
        if (loadingWifi.getAndSet(true))
            return;
        ensureDongleAvailable(new ConnectCallback() {
            @Override
            public void onResult(boolean connected)
                {
                if (connected)
                    { loadWifiNetworks(); }
                else
                    {
                    // Report error
                    wifiNetworks.postValue(null);
                    loadingWifi.set(false);
                    networksLoaded.postValue(true);
                    }
                }
            });
        }

    public void setSelectedWifi(WifiScanner.ScanResultEntry selectedWifi)
        { this.selectedWifi = selectedWifi; }

    public void setSelectedWifiPassword(String selectedWifiPassword)
        { this.selectedWifiPassword = selectedWifiPassword; }

    /**
     * Ignored while a save is in progress; savingConfig is cleared on every outcome, whether a
     * failed check here or a validation failure or dongle reply in sendWifiCredentials.
     */
    public void requestSendCredentials()
        {
        if (this.savingConfig.getAndSet(true))
            { return; }
        ensureDongleAvailable(new ConnectCallback()
            {
            @Override
            public void onResult(boolean connected)
                {
                if (connected)
                    { sendWifiCredentials(); }
                else
                    { savingConfig.set(false); }
                }
            });
        }

    /**
     * Ignored while connecting is true. The first run scans device types; once a type has been
     * found it goes straight to registration.
     */
    public void startWifiSetup()
        {
        if (connecting.getAndSet(true))
            return;
        if (!dongleFound.get())
            { scanDevices(); }
        else
            { registerDongle(); }
        }

    /**
     * On API 29 and later it unbinds the process and drops the hotspot request; older versions
     * remove the saved dongle network instead. Both paths then reset the network id and post
     * cleared messages and connected false.
     */
    public void disconnectFromDongle()
        {
        if (wifiManager == null) {
            Logger2.warning("Missing WifiManager when disconnecting from dongle hotspot!");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectivityManager.bindProcessToNetwork(null);
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
        } else {
            // Falls back to a lookup by quoted SSID when no id was recorded.
            if (dongleNetworkId == -1)
                dongleNetworkId = findNetworkId(wifiManager, dongleSsid);
            if (dongleNetworkId != -1)
                wifiManager.removeNetwork(dongleNetworkId);
            // Reconnect wifi if connectivity is lost after the removal.
            ConnectivityMonitor.getInstance().addListener(
                    new ConnectivityMonitor.ConnectivityListener() {
                        @Override
                        public void onConnectivityChanged(boolean online) {
                            if (!online) {
                                wifiManager.disconnect();
                                wifiManager.reconnect();
                            }
                            // Removed after the first change, online or not, so the listener acts
                            // once.
                            ConnectivityMonitor.getInstance()
                                    .removeListener(this);
                        }
                    },
                    true);
        }
        dongleNetworkId = -1;
        progressMessage.postValue(null);
        errorMessage.postValue(null);
        connected.postValue(false);
        }

    /**
     * Handles NETWORK_STATE_CHANGED broadcasts for the older connect path. Only a connected state
     * while connecting is true counts, and the first such broadcast ends the wait: the timeout and
     * receiver are dropped, then the dongle SSID leads to verification and any other SSID to the
     * help text.
     */
    @Override
    public void receive(Context context, Intent intent)
        {
        if (wifiManager == null)
            {
            Logger2.warning("Missing WifiManager when handling wifi change!");
            return;
            }

        if (connectivityManager == null)
            {
            Logger2.warning("Missing ConnectivityManager when handling wifi change!");
            return;
            }

        NetworkInfo network = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (network == null || !network.isConnected())
            return;
        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
        if (wifiInfo == null || wifiInfo.getSSID() == null || !this.connecting.get())
            return;    // Ignore network without connection and not waiting for dongle connection.
        cancelTimeout();
        unregisterWifiReceiver();
        if (wifiInfo.getSSID().equals(dongleSsid))
            {
            // Verification starts one second later on a Handler bound to the looper of the thread
            // running receive.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                    { handleNetworkJoined(wifiInfo.getNetworkId()); }
                }, 1000);
            }
        else
            { showHelpText(); }
        }


    /**
     * Null or empty HTML counts as missing, so an empty result is fetched again on the next call.
     */
    public void loadInfoIfMissing()
        {
        if (!TextUtils.isEmpty(infoHtml))
            { return; }
        fetchInfoHtml();
        }

    /**
     * Returns the unquoted device name, unlike the dongleSsid field.
     */
    public String getDongleSsid() {
        return (selectedDevice != null) ? selectedDevice.getDeviceName() : null;
    }

    public MutableLiveData<Boolean> getApplyResult() {
        return applyResult;
    }

    public LiveData getConnected()
        {
        return connected;
        }

    public String getDongleMacAddress() {
        return dongleMacAddress;
    }

    public String getSelectedDeviceName() {
        return (selectedDevice != null) ? getText(selectedDevice.getLabelRes()) : null;
    }

    public MutableLiveData<String> getErrorMessage()
        {
        return errorMessage;
        }

    public String getDeviceId() {
        return deviceId;
    }

    public LiveData getInfoLoaded()
        {
        return infoLoaded;
        }

    public String getInfoHtml() {
        return infoHtml;
    }

    public MutableLiveData<String> getProgressMessage()
        {
        return progressMessage;
        }

    public String getInfoUri() {
        return infoUri;
    }

    public String getTitle() {
        return getText(PowerUsageStrings.wizardStep3Title);
    }

    public String getDescription() {
        return getText(PowerUsageStrings.wizardStep3Description);
    }

    public String getHint() {
        return getText(PowerUsageStrings.wizardStep3Hint);
    }

    public String getFooter() {
        return getText(PowerUsageStrings.wizardStep3Footer);
    }

    public LiveData getNetworksLoaded()
        {
        return networksLoaded;
        }

    public WifiScanner.ScanResultEntry getSelectedWifi() {
        return selectedWifi;
    }

    public String getSelectedWifiPassword() {
        return selectedWifiPassword;
    }

    public LiveData getWifiNetworks()
        {
        return wifiNetworks;
        }

    /**
     * False both before any scan and after a failed one, where the list is null.
     */
    public boolean hasWifiNetworks() {
        return wifiNetworks.getValue() != null && !wifiNetworks.getValue().isEmpty();
    }

    /**
     * Starts a fresh wizard run: stores the dongle identity, loads the facility settings for
     * meterKey, and clears every flag, selection and LiveData. It uses setValue rather than
     * postValue, so it must run on the main thread, and observers see the reset at once.
     */
    public void initialize(String dongleMacAddress, String deviceId, String meterKey) {
        this.dongleMacAddress = dongleMacAddress;
        this.deviceId = deviceId;
        // Load previous meter settings.
        meterSettings = loadUsageSettings(meterKey);
        dongleNetworkId = -1;
        // The wizard info URI comes from the plugin's map; when it is null, fetchInfoHtml skips
        // the download and reports loaded.
        infoUri = (String) plugin.getInfoUris().get(PowerUsagePlugin.InfoType.WIZARD);
        infoHtml = null;
        selectedWifi = null;
        selectedWifiPassword = null;
        fetchingInfo.set(false);
        connecting.set(false);
        loadingWifi.set(false);
        savingConfig.set(false);
        dongleFound.set(false);
        selectedDevice = null;
        mqttParams = null;
        // Reset observed state.
        connected.setValue(null);
        infoLoaded.setValue(null);
        progressMessage.setValue(null);
        errorMessage.setValue(null);
        networksLoaded.setValue(null);
        wifiNetworks.setValue(null);
        applyResult.setValue(null);
        }


    /**
     * Result of a dongle availability check; ConnectResultHandler calls it on the DongleClient
     * thread, and the callbacks passed to ensureDongleAvailable are called on the main thread
     * through ResultNotifier.
     */
    interface ConnectCallback
        { void onResult(boolean connected); }

    }
