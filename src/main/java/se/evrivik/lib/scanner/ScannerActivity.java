/*
 * Runs a camera scanning screen that looks for barcodes and text and hands a result back to its
 * caller or shows it in a dialog. The enabled detection types come from saved instance state
 * first, then from shared preferences, then from intent extras; if all are empty, the settings
 * dialog opens. A ScannerViewModel holds two LiveData values: its state drives the status text and
 * whether the camera preview runs, and its result either finishes the activity with that result or
 * opens a result dialog. Every dialog opened through showDialogOnce sets dialogShowing, which
 * stops detection and blocks startCamera until a dialog calls resetScannerState. Camera permission
 * is requested in onCreate, with a rationale dialog when the platform asks for one, and the camera
 * starts in onResume or once the permission is granted.
 */
package se.evrivik.lib.scanner;

import app.media.BundleEnums;
import app.media.FragmentIds;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.preference.PreferenceManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import barcode2.BaseScanner;
import barcode2.DetectionType;
import barcodescanner.BarcodeScanner;
import util.CollectionUtils;
import logging.Logger2;
import se.evrivik.lib.scanner.camera.CameraSource;
import se.evrivik.lib.scanner.camera.CameraSource.CameraSourceListener;
import se.evrivik.lib.scanner.camera.CameraSourcePreview;
import se.evrivik.lib.scanner.camera.FrameProcessor;
import se.evrivik.lib.scanner.camera.GraphicOverlay;
import text.TextProcessor;
import scanner.ScanController;
import scanner.ScannerViewModel;
import vision.ImageFrame;

/**
 * One click handler serves the back, torch and settings buttons and the overlay; onClick picks the
 * action by view id.
 */
public class ScannerActivity extends AppCompatActivity implements View.OnClickListener {
    
    /**
     * Boolean intent extras; each one set to true adds its detection type in readTypesFromIntent.
     */
    private static final String ExtraOptionsOneDimensionalBarcode = "se.evrivik.lib.scanner.ScannerActivity.ExtraOptionsOneDimensionalBarcode";
    private static final String ExtraOptionsTwoDimensionalBarcode = "se.evrivik.lib.scanner.ScannerActivity.ExtraOptionsTwoDimensionalBarcode";
    private static final String ExtraOptionsText = "se.evrivik.lib.scanner.ScannerActivity.ExtraOptionsText";
    /**
     * String extra that buildPrefKey appends to the preferences key, so different callers keep
     * separate saved selections of types.
     */
    private static final String PrefKeySuffix = "se.evrivik.lib.scanner.ScannerActivity.PrefKeySuffix";
    /**
     * Boolean extra: when true, the first handled result is returned to the caller and the
     * activity finishes instead of showing the result dialog.
     */
    private static final String FinishOnDetect = "se.evrivik.lib.scanner.ScannerActivity.FinishOnDetect";
    
    /**
     * Request code checked in onRequestPermissionsResult and also used by CameraRationaleDialog
     * when it asks for the permission.
     */
    private static final int CAMERA_PERMISSION_REQUEST = FragmentIds.generate("se.evrivik.lib..scanner.ScannerActivity.CameraPermission");
    
    /**
     * Keys under which onSaveInstanceState stores the enabled types and the dialog flag for
     * onCreate to restore.
     */
    private static final String EnabledDetectionTypesExtra = "se.evrivik.lib.scanner.ScannerActivity.EnabledDetectionTypes";
    private static final String IsShowingDialogExtra = "se.evrivik.lib.scanner.ScannerActivity.IsShowingDialog";
    
    private GraphicOverlay graphicOverlay;
    private CameraSource cameraSource;
    private CameraSourceListener cameraCallback;
    private CameraSourcePreview cameraPreview;
    private View torchButton;
    private View statusContainer;
    private TextView statusText;
    private SharedPreferences prefs;
    /**
     * Built on the same overlay as the camera source and passed to every processor that
     * updateProcessors creates.
     */
    private ScanController overlayHelper;
    private String prefKey;
    /**
     * Starts empty and is replaced in onCreate; it can become null when neither preferences nor
     * intent extras name any type.
     */
    private EnumSet<DetectionType> enabledTypes = EnumSet.noneOf(DetectionType.class);
    private boolean finishOnDetect;
    
    private ScannerViewModel viewModel;
    /**
     * Last state the observer acted on, used to skip repeats; onResume and onPause set it to
     * NOT_STARTED so the first state posted afterwards is never taken as a repeat.
     */
    private ScannerViewModel.WorkflowState detectionState;
    
    /**
     * Set by setDialogShowing and kept across recreation; while true, startCamera returns at once
     * and isScanningAllowed is false.
     */
    private boolean dialogShowing;
    private long lastStatusTime;
    
    /**
     * In finish-on-detect mode the result goes straight back to the caller. Otherwise the device
     * vibrates only if the result dialog was actually shown, so a result arriving while that
     * dialog is already open gives no second buzz.
     */
    private void handleResult(BaseScanner result) {
        if (this.finishOnDetect) {
            vibrate();
            returnResult(result);
        } else if (showDialogOnce(new ScanResultDialogFragment(), "se.evrivik.lib.scanner.ScanResultDialog", null)) {
            vibrate();
        }
    }
    
    /**
     * Reads the types that saveDetectionTypes wrote. The string is split with the same two
     * characters that saveDetectionTypes passes to join, so the two methods must stay in step. A
     * missing or empty preference gives an empty set.
     */
    private EnumSet<DetectionType> loadSavedDetectionTypes() {
        String value = this.prefs.getString(this.prefKey, null);
        if (TextUtils.isEmpty(value))
            return EnumSet.noneOf(DetectionType.class);
        List<String> set = new ArrayList<>();
        CollectionUtils.splitInto(set, value, '\\', ',');
        return DetectionType.parseTypes(set);
    }
    
    /**
     * When the platform says a rationale should be shown, the rationale dialog asks first and
     * requests the permission itself; otherwise the request goes out directly. Either way the
     * answer arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showDialogOnce(new CameraRationaleDialog(), CameraRationaleDialog.TAG, null);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.CAMERA },
                    CAMERA_PERMISSION_REQUEST
            );
        }
    }
    
    /**
     * Both observers use this activity as lifecycle owner, so their callbacks arrive only while it
     * is started.
     */
    private void observeViewModel() {
        this.viewModel = new ViewModelProvider(this).get(ScannerViewModel.class);
        this.viewModel.state.observe(this, new Observer<ScannerViewModel.WorkflowState>() {
            @Override
            public void onChanged(ScannerViewModel.WorkflowState state) {
                if (state == null)
                    return;
                // A state equal to the last one handled is ignored; for example DETECTING posted
                // twice in a row is logged and acted on only once.
                if (CollectionUtils.equal(detectionState, state))
                    return;
                detectionState = state;
                Logger2.info("Current workflow state: " + detectionState.name());
                // SEARCHED, DETECTED and SEARCHING stop the camera, while CONFIRMING,
                // DETECTING_MULTIPLE and DETECTING make sure it runs. When startCamera really
                // starts the preview it posts DETECTING, which comes back into this observer.
                switch (state) {
                    case SEARCHED:
                    case DETECTED:
                        hideStatus();
                        stopDetection();
                        break;
                    case CONFIRMING:
                        showStatusMessage(getString(R.string.scanner_confirming));
                        startCamera();
                        break;
                    case SEARCHING:
                        showStatusMessage(getString(R.string.scanner_searching));
                        stopDetection();
                        break;
                    case DETECTING_MULTIPLE:
                        showStatusMessage(getString(R.string.scanner_multiple));
                        startCamera();
                        break;
                    case DETECTING:
                        showStatusMessage(getString(R.string.scanner_detecting));
                        startCamera();
                        break;
                    default:
                        hideStatus();
                        break;
                }
            }
        });
        this.viewModel.result.observe(this, new Observer<BaseScanner>() {
            @Override
            public void onChanged(BaseScanner result) {
                // Only results whose isEnabled() is false are handled; the null posted by
                // clearScanResult is ignored here.
                if (result == null || result.isEnabled())
                    return;
                handleResult(result);
            }
        });
    }
    
    /**
     * Used by onResume so the camera does not restart behind an open dialog or a result that has
     * not been cleared yet.
     */
    private boolean isScanningAllowed() {
        if (this.dialogShowing)
            return false;
        return getCurrentResult() == null;
    }
    
    /**
     * Shows the dialog under the given tag unless a fragment with that tag already exists.
     *
     * @return true if the dialog was shown, false otherwise.
     */
    private boolean showDialogOnce(DialogFragment dialog, String tag, Bundle args) {
        // The tag check keeps the same dialog from stacking, for instance when a fragment with
        // that tag was already restored after recreation.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(tag) == null) {
            if (args != null) {
                dialog.setArguments(args);
            }
            dialog.show(fm, tag);
            // Any dialog shown here stops detection; resetDialog is false because the flag is
            // being set, not cleared.
            setDialogShowing(true, false);
            return true;
        }
        return false;
    }
    
    private void showStatusMessage(final String message) {
        long now = System.currentTimeMillis();
        this.lastStatusTime = now;
        if (this.statusContainer != null)
            this.statusContainer.setVisibility(View.VISIBLE);
        if (this.statusText != null)
            this.statusText.setText(message);
    }
    
    /**
     * Checks run in order: an open dialog blocks everything, and missing permission posts
     * NOT_STARTED so the observer hides the status. The camera starts only when the view model is
     * not running and the camera source still exists, since onDestroy sets it to null. If the
     * preview throws IOException, the view model is stopped again.
     */
    private void startCamera() {
        if (this.dialogShowing)
            return;
        if (!hasCameraPermission()) {
            this.viewModel.state.setValue(ScannerViewModel.WorkflowState.NOT_STARTED);
            return;
        }
        if (!this.viewModel.isRunning() && this.cameraSource != null) {
            try {
                this.viewModel.start();
                this.viewModel.state.setValue(ScannerViewModel.WorkflowState.DETECTING);
                cameraPreview.start(this.cameraSource);
            } catch (IOException e) {
                Logger2.error("Failed to start camera preview", e);
                this.viewModel.stop();
            }
        }
    }
    
    /**
     * Vibrates for 100 ms only when the VIBRATE permission is granted and the device has a
     * vibrator, cancelling any vibration still going first. API 26 and up use a VibrationEffect
     * one-shot; older versions use the millisecond overload.
     */
    private void vibrate() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            Vibrator vibrator = getSystemService(Vibrator.class);
            if (vibrator == null)
                return;
            if (!vibrator.hasVibrator())
                return;
            vibrator.cancel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(100);
            }
        }
    }
    
    /**
     * Acts only while the view model is running. The torch button is deselected because the
     * preview it lights is stopped.
     */
    private void stopDetection() {
        if (this.viewModel.isRunning()) {
            this.viewModel.stop();
            this.torchButton.setSelected(false);
            this.cameraPreview.stop();
        }
    }
    
    /**
     * apply() writes the preference in the background, so this returns before the value is stored
     * on disk.
     */
    private void saveDetectionTypes(EnumSet<DetectionType> types) {
        String value = CollectionUtils.join(DetectionType.toNames(types), '\\', ',');
        this.prefs.edit()
                .putString(this.prefKey, value)
                .apply();
    }
    
    /**
     * Builds a fresh processor list from the current enabled types each time it is called. Either
     * create call may return null, and that processor is then left out; the list is wrapped in a
     * FrameProcessor even when it is empty.
     */
    private void updateProcessors() {
        List processors = new ArrayList<>();
        BarcodeScanner barcodeProcessor = BarcodeScanner.create(
                this.graphicOverlay,
                this.overlayHelper,
                this.viewModel,
                this.enabledTypes
        );
        if (barcodeProcessor != null)
            processors.add(barcodeProcessor);
        TextProcessor textProcessor = TextProcessor.create(
                this.graphicOverlay,
                this.overlayHelper,
                this.viewModel,
                this.enabledTypes
        );
        if (textProcessor != null)
            processors.add(textProcessor);
        this.cameraSource.setProcessor(new FrameProcessor(processors));
    }
    
    /**
     * Passes the current selection and every DetectionType value as the choices to offer.
     */
    private void showSettingsDialog() {
        Bundle args = new Bundle();
        BundleEnums.putEnumSet(args,
                SettingsDialog.SelectedDetectionTypesExtra,
                enabledTypes
        );
        BundleEnums.putEnumSet(args,
                SettingsDialog.AvailableDetectionTypesExtra,
                EnumSet.allOf(DetectionType.class)
        );
        showDialogOnce(new SettingsDialog(), SettingsDialog.TAG, args);
    }
    
    /**
     * Created once and reused, so that removeListener in onPause gets the same object that
     * onResume passed to addListener.
     */
    private CameraSourceListener getCameraListener() {
        if (this.cameraCallback == null)
            this.cameraCallback = new CameraSourceListener() {
                @Override
                public void onCameraStarted() {
                    // The torch button is enabled only once the started camera reports that it has
                    // a torch.
                    torchButton.setEnabled(cameraSource.hasTorch());
                }
            };
        return this.cameraCallback;
    }
    
    /**
     * Preferences win over intent extras. Returns a copy of the first non-empty set, or null when
     * both are empty, so callers must check for null.
     */
    private EnumSet<DetectionType> getInitialDetectionTypes() {
        EnumSet<DetectionType> types = loadSavedDetectionTypes();
        if (!types.isEmpty())
            return EnumSet.copyOf(types);
        types = readTypesFromIntent();
        if (!types.isEmpty())
            return EnumSet.copyOf(types);
        return null;
    }
    
    private EnumSet<DetectionType> readTypesFromIntent() {
        Intent intent = getIntent();
        EnumSet<DetectionType> types = EnumSet.noneOf(DetectionType.class);
        if (intent.getBooleanExtra(ExtraOptionsOneDimensionalBarcode, false))
            types.add(DetectionType.ONE_DIMENSIONAL_BARCODE);
        if (intent.getBooleanExtra(ExtraOptionsTwoDimensionalBarcode, false))
            types.add(DetectionType.TWO_DIMENSIONAL_BARCODE);
        if (intent.getBooleanExtra(ExtraOptionsText, false))
            types.add(DetectionType.TEXT);
        return types;
    }
    
    /**
     * With no suffix the key ends in ".scanner_default_settings"; with suffix "x" it ends in ".x".
     * Locale.US keeps the formatting the same on any device locale.
     */
    private String buildPrefKey(Intent intent) {
        String suffix = intent.getStringExtra(PrefKeySuffix);
        if (TextUtils.isEmpty(suffix))
            suffix = "scanner_default_settings";
        return String.format(Locale.US, "se.evrivik.lib.scanner.ScannerActivity.EnabledDetectionTypes.%s", suffix);
    }
    
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    
    private void hideStatus() {
        if (this.statusContainer != null)
            this.statusContainer.setVisibility(View.GONE);
    }
    
    /**
     * A null or empty selection opens the error dialog and leaves the current types alone. A
     * changed set is saved, kept as enabledTypes (the same set object the caller passed), and the
     * processors are rebuilt; an equal set changes nothing.
     */
    private void applyDetectionTypes(EnumSet<DetectionType> types) {
        if (types == null || types.isEmpty()) {
            showDialogOnce(new SettingsErrorDialog(), SettingsErrorDialog.TAG, null);
            return;
        }
        if (!CollectionUtils.equal(this.enabledTypes, types)) {
            saveDetectionTypes(types);
            this.enabledTypes = types;
            updateProcessors();
        }
    }
    
    /**
     * The result writes its own data into the intent, which is sent back with RESULT_OK before the
     * activity finishes.
     */
    void returnResult(BaseScanner result) {
        Intent data = new Intent();
        result.applyIntent(data);
        setResult(RESULT_OK, data);
        finish();
    }
    
    /**
     * Showing a dialog always stops detection. Clearing the flag restarts the camera only when
     * resetDialog is true and permission is held; with resetDialog false, only the flag changes.
     */
    void setDialogShowing(boolean showing, boolean resetDialog) {
        this.dialogShowing = showing;
        if (showing) {
            stopDetection();
        } else if (resetDialog) {
            if (hasCameraPermission()) {
                startCamera();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // The torch button's selected state holds the torch setting: it is flipped first, then
        // passed to the camera source.
        int id = v.getId();
        if (id == R.id.backButton) {
            onBackPressed();
        } else if (id == R.id.torchButton) {
            this.torchButton.setSelected(!this.torchButton.isSelected());
            this.cameraSource.setTorch(this.torchButton.isSelected());
        } else if (id == R.id.settingsButton) {
            showSettingsDialog();
        }
    }
    
    /**
     * Views are found before observeViewModel so the observer callbacks have the status views to
     * update. Values from the intent and saved state are read next, and the permission check comes
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.cameraPreview = findViewById(R.id.cameraPreview);
        this.graphicOverlay = findViewById(R.id.graphicOverlay);
        this.graphicOverlay.setOnClickListener(this);
        this.overlayHelper = new ScanController(this.graphicOverlay);
        this.cameraSource = new CameraSource(this.graphicOverlay);
        findViewById(R.id.backButton).setOnClickListener(this);
        this.torchButton = findViewById(R.id.torchButton);
        this.torchButton.setEnabled(false);
        this.torchButton.setOnClickListener(this);
        findViewById(R.id.settingsButton).setOnClickListener(this);
        this.statusContainer = findViewById(R.id.statusContainer);
        hideStatus();
        this.statusText = findViewById(R.id.statusText);
        // setup view model and observers
        observeViewModel();
        // setup values from intent
        Intent intent = getIntent();
        this.prefKey = buildPrefKey(intent);
        this.finishOnDetect = intent.getBooleanExtra(FinishOnDetect, false);
        // After recreation, the saved types and dialog flag take priority, so a dialog restored by
        // the fragment manager keeps the camera stopped.
        if (savedInstanceState != null) {
            this.enabledTypes = BundleEnums.getEnumSet(savedInstanceState,
                    EnabledDetectionTypesExtra,
                    DetectionType.class
            );
            this.dialogShowing = savedInstanceState.getBoolean(IsShowingDialogExtra, false);
        }
        // Both a null and an empty set fall back to preferences and then to intent extras; if
        // those are empty too, the settings dialog asks the user to choose.
        if (this.enabledTypes == null || this.enabledTypes.isEmpty()) {
            this.enabledTypes = getInitialDetectionTypes();
            if (this.enabledTypes == null || this.enabledTypes.isEmpty())
                showSettingsDialog();
        }
        if (!hasCameraPermission())
            requestCameraPermission();
    }
    
    @Override
    protected void onDestroy() {
        // The camera source is released and set to null; startCamera checks for null.
        super.onDestroy();
        if (this.cameraSource != null) {
            this.cameraSource.release();
            this.cameraSource = null;
        }
    }
    
    /**
     * Resetting detectionState means the next state after resuming is acted on even if it equals
     * the one before the pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.cameraSource.removeListener(getCameraListener());
        this.detectionState = ScannerViewModel.WorkflowState.NOT_STARTED;
        stopDetection();
    }
    
    /**
     * Granted permission starts the camera. A denial shows a toast and closes the activity,
     * because scanning cannot work without the camera. Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (hasCameraPermission()) {
                startCamera();
            } else {
                Toast.makeText(this, R.string.scanner_permission_denied, Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    /**
     * The view model is stopped first so that startCamera sees it as not running and starts it
     * fresh. Processors are rebuilt and the camera starts only with permission and no open dialog
     * or pending result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Stop any running detection before resuming
        this.viewModel.stop();
        this.detectionState = ScannerViewModel.WorkflowState.NOT_STARTED;
        this.cameraSource.addListener(getCameraListener());
        updateProcessors();
        if (hasCameraPermission()) {
            if (isScanningAllowed())
                startCamera();
        }
    }
    
    /**
     * Saves what onCreate restores: the enabled types and whether a dialog is showing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BundleEnums.putEnumSet(outState, EnabledDetectionTypesExtra, this.enabledTypes);
        outState.putBoolean(IsShowingDialogExtra, this.dialogShowing);
    }
    
    /**
     * Posting null clears the result; the result observer ignores it, and isScanningAllowed can be
     * true again.
     */
    void clearScanResult() {
        this.viewModel.result.setValue(null);
    }
    
    /**
     * Uses the same filter as the result observer: null, or a result whose isEnabled() is true,
     * gives null.
     */
    @Nullable
    BaseScanner getCurrentResult() {
        BaseScanner result = this.viewModel.result.getValue();
        if (result == null || result.isEnabled())
            return null;
        return result;
    }
    
    /**
     * Returns the delegate of the same result that getCurrentResult would return, or null under
     * the same conditions.
     */
    @Nullable
    ImageFrame getCurrentImage() {
        BaseScanner result = this.viewModel.result.getValue();
        if (result == null || result.isEnabled())
            return null;
        return result.getDelegate();
    }
    
    /**
     * Base for this activity's dialogs; cancelling any of them clears the dialog flag and tries to
     * restart the camera.
     */
    private static abstract class BaseScannerDialog extends DialogFragment {
        
        /**
         * Communicate with the ScannerActivity to reset required parameters for resuming the
         * camera preview if possible.
         */
        protected void resetScannerState() {
            FragmentActivity host = getActivity();
            if (host instanceof ScannerActivity) {
                ((ScannerActivity) host).setDialogShowing(false, true);
            }
        }
        
        @Override
        public void onCancel(@NonNull DialogInterface dialogInterface) {
            resetScannerState();
            super.onCancel(dialogInterface);
        }
    }
    
    /**
     * Shows every available type as a checkbox; ticks change only pendingTypes until Save passes
     * the set to applyDetectionTypes.
     */
    public static class SettingsDialog extends BaseScannerDialog {
        
        private static final String SelectedDetectionTypesExtra = "se.evrivik.lib.scanner.ScannerActivity.SettingsDialogFragment.SelectedDetectionTypes";
        private static final String AvailableDetectionTypesExtra = "se.evrivik.lib.scanner.ScannerActivity.SettingsDialogFragment.AvailableDetectionTypes";
        private static final String CurrentDetectionTypesExtra = "se.evrivik.lib.scanner.ScannerActivity.SettingsDialogFragment.CurrentDetectionTypes";
        
        private static final String TAG = "se.evrivik.lib.scanner.ScannerActivity.SettingsDialogFragment";
        
        /**
         * Null until onCreateDialog fills it; onSaveInstanceState keeps it so unsaved ticks
         * survive recreation.
         */
        private EnumSet<DetectionType> pendingTypes = null;
        
        public SettingsDialog() {}
        
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            FragmentActivity host = getActivity();
            if (host instanceof ScannerActivity) {
                final ScannerActivity activity = (ScannerActivity) host;
                Bundle args = getArguments();
                // Without arguments, or later with no available types, a plain dialog from the
                // superclass is returned in place of the list.
                if (args == null) {
                    Logger2.warning("No arguments when showing settings dialog for scanner.");
                    return super.onCreateDialog(savedInstanceState);
                }
                // Add all available types as checkboxes with already active selected
                EnumSet<DetectionType> availableTypes = BundleEnums.getEnumSet(args,
                        AvailableDetectionTypesExtra,
                        DetectionType.class
                );
                if (availableTypes.isEmpty()) {
                    Logger2.warning("No available detection types when showing settings dialog for scanner.");
                    return super.onCreateDialog(savedInstanceState);
                }
                EnumSet<DetectionType> selectedTypes = BundleEnums.getEnumSet(args,
                        SelectedDetectionTypesExtra,
                        DetectionType.class
                );
                // An empty selection ticks everything; for example, on a first run with nothing
                // saved, every available type starts checked.
                if (selectedTypes.isEmpty())
                    selectedTypes.addAll(availableTypes);
                // Read UI state if it exists
                if (savedInstanceState != null) {
                    this.pendingTypes = BundleEnums.getEnumSet(savedInstanceState,
                            CurrentDetectionTypesExtra,
                            DetectionType.class
                    );
                }
                // Use selected settings instead
                if (this.pendingTypes == null)
                    this.pendingTypes = selectedTypes.clone();
                // Parallel arrays filled in the set's iteration order, so the index the click
                // listener receives maps back to its type through types.
                final DetectionType[] types = new DetectionType[availableTypes.size()];
                final String[] labels = new String[availableTypes.size()];
                final boolean[] checks = new boolean[availableTypes.size()];
                int i = 0;
                for (DetectionType type : availableTypes) {
                    types[i] = type;
                    // getCode() is used as a string resource id for the checkbox label.
                    labels[i] = getString(type.getCode());
                    checks[i] = this.pendingTypes.contains(type);
                    i++;
                }
                return new AlertDialog.Builder(activity)
                        .setTitle(R.string.scanner_settings_title)
                        .setMultiChoiceItems(labels,
                                checks,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        DetectionType type = types[which];
                                        if (isChecked) {
                                            pendingTypes.add(type);
                                        } else {
                                            pendingTypes.remove(type);
                                        }
                                    }
                                })
                        .setPositiveButton(R.string.scanner_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The flag is cleared and the camera restarted before the types
                                // are applied; if the selection is empty, applyDetectionTypes then
                                // opens the error dialog, which stops detection again.
                                resetScannerState();
                                activity.applyDetectionTypes(pendingTypes);
                            }
                        })
                        .setNegativeButton(R.string.scanner_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel only resumes scanning; the pending ticks are dropped.
                                resetScannerState();
                            }
                        })
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(@NonNull DialogInterface dialogInterface) {
                                resetScannerState();
                            }
                        })
                        .create();
            }
            Logger2.warning("No ScannerActivity found when creating rationale dialog for permission.");
            return super.onCreateDialog(savedInstanceState);
        }
        
        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            // Stores the ticks still pending so onCreateDialog can restore them in place of the
            // arguments.
            BundleEnums.putEnumSet(outState, CurrentDetectionTypesExtra, this.pendingTypes);
            super.onSaveInstanceState(outState);
        }
    }
    
    /**
     * Explains why the camera is needed; Grant requests the permission and Deny closes the
     * activity.
     */
    public static class CameraRationaleDialog extends BaseScannerDialog {
        
        private static final String TAG = "se.evrivik.lib.scanner.ScannerActivity.PermissionDialogFragment";
        
        public CameraRationaleDialog() {}
        
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            FragmentActivity host = getActivity();
            if (host instanceof ScannerActivity) {
                final ScannerActivity activity = (ScannerActivity) host;
                // Not cancelable at the fragment or dialog level, so back or an outside touch
                // cannot dismiss it without choosing.
                setCancelable(false);
                return new AlertDialog.Builder(activity)
                        .setMessage(R.string.scanner_camera_rationale)
                        .setPositiveButton(R.string.scanner_grant, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The flag is cleared before the request so that startCamera,
                                // called from onRequestPermissionsResult, is not blocked by
                                // dialogShowing.
                                resetScannerState();
                                ActivityCompat.requestPermissions(activity,
                                        new String[] { Manifest.permission.CAMERA },
                                        CAMERA_PERMISSION_REQUEST
                                );
                            }
                        })
                        .setNegativeButton(R.string.scanner_deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                activity.finish();
                            }
                        })
                        .setCancelable(false)
                        .create();
            }
            Logger2.warning("No ScannerActivity found when creating rationale dialog for permission.");
            return super.onCreateDialog(savedInstanceState);
        }
    }
    
    /**
     * Shown when an empty selection is saved; its only button reopens the settings dialog.
     */
    public static class SettingsErrorDialog extends BaseScannerDialog {
        
        private static final String TAG = "se.evrivik.lib.scanner.ScannerActivity.SettingsErrorDialogFragment";
        
        public SettingsErrorDialog() {}
        
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            FragmentActivity host = getActivity();
            if (host instanceof ScannerActivity) {
                final ScannerActivity activity = (ScannerActivity) host;
                return new AlertDialog.Builder(activity)
                        .setTitle(R.string.scanner_error_title)
                        .setMessage(R.string.scanner_error_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.scanner_error_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Clears the flag, then showSettingsDialog sets it again, since
                                // the settings dialog goes through showDialogOnce as well.
                                resetScannerState();
                                activity.showSettingsDialog();
                            }
                        })
                        .create();
            }
            Logger2.warning("No ScannerActivity found when creating rationale dialog for permission.");
            return super.onCreateDialog(savedInstanceState);
        }
    }
    
}
