/*
 * Renders one charger's status and a single start/stop/cancel button from LiveData on
 * ChargerViewModel. onCreateView wires observers for the title, subtitle, mode icon, enabled flag,
 * charging state and energy reading; a click reads the current charging state and calls stop,
 * start or cancelPending. While resumed, the fragment observes the model session and listens for
 * action failures, which open MessageDialogFragment with the failure detail. API errors reach
 * handleEvent through the base error handler and become visibility and status-text changes posted
 * to the main thread.
 */
package se.evrivik.lib.ev_charger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import app.charger.ChargerViewModel;
import callback.DataListener;
import logging.Logger2;
import app.media.AppExecutors;
import app.launch.PluginInfo;
import enode.charger.ChargerActionResponse;
import se.evrivik.lib.enode.ApiException;
import se.evrivik.lib.mapfragment.MfrApplication;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows the charger status and the charge controls.
 */
@SuppressWarnings("Convert2Lambda")
public class ChargerStatusFragment extends ChargerPluginFragment<ChargerViewModel> {
    public static final String TAG = "se.evrivik.lib.ev_charger.b";

    /**
     * Kept as fields so the runnable posted by handleEvent can update them; each is null until
     * onCreateView runs.
     */
    private View connectedView;
    private TextView statusText;
    private View emptyView;
    /**
     * Created once, so removeListener in onPause gets the same object that addListener received in
     * onResume.
     */
    private DataListener dataListener;

    private DataListener getDataListener() {
        if (dataListener == null) {
            dataListener = new DataListener() {
                @Override
                public void complete(Object data) {
                    // Every completed value is cast to FailureReason, so the model must deliver
                    // only that type to this listener.
                    showFailureDialog((ChargerActionResponse.FailureReason) data);
                }

                public void showFailureDialog(ChargerActionResponse.FailureReason reason) {
                    Bundle args = new Bundle();
                    args.putString(MessageDialogFragment.MESSAGE_KEY, reason.getDetail());
                    showDialog(MessageDialogFragment.TAG, args);
                }
            };
        }
        return dataListener;
    }

    /**
     * SRC_IN keeps the drawable's shape and replaces its pixels with the given color.
     */
    private void tintProgressBar(@NonNull ProgressBar progressBar) {
        Drawable drawable = progressBar.getIndeterminateDrawable();

        drawable.setColorFilter(
                ContextCompat.getColor(progressBar.getContext(), ChargerDrawableIds.CHARGER_ICON_ID),
                PorterDuff.Mode.SRC_IN);
    }

    /**
     * Only the two known tags produce a dialog, and any other tag shows nothing; dialogs are shown
     * on the manager from getHostFragmentManager, not this fragment's own.
     */
    private void showDialog(@NonNull String tag, @Nullable Bundle args) {
        DialogFragment dialog = null;

        if (MessageDialogFragment.TAG.equals(tag)) {
            dialog = new MessageDialogFragment();
        } else if (ErrorDialogFragment.TAG.equals(tag)) {
            dialog = new ErrorDialogFragment();
        }

        if (dialog != null) {
            if (args != null) {
                dialog.setArguments(args);
            }
            dialog.show(getHostFragmentManager(), tag);
        }
    }

    @Override
    protected Class getModelClass() {
        return ChargerViewModel.class;
    }

    /**
     * Outcomes are held in atomic holders because the anonymous runnable needs effectively final
     * references. For 404, the connected view is hidden, the empty view is shown with not-found
     * text, and the session is detached. For 422, the connected view stays, the error text is set,
     * and the rejection dialog opens. Any other code keeps the connected view and sets the generic
     * error text.
     */
    @Override
    protected boolean handleEvent(@NonNull ApiException error) {
        final AtomicInteger connectedVisibility = new AtomicInteger(View.GONE);
        final AtomicInteger emptyVisibility = new AtomicInteger(View.GONE);
        final AtomicBoolean detachSessions = new AtomicBoolean(false);
        final AtomicInteger statusTextId = new AtomicInteger(StringIds.statusError);
        boolean wasRegistrationError = false;

        switch (error.statusCode) {
            case 404:
                detachSessions.set(true);
                statusTextId.set(StringIds.statusNotFound);
                emptyVisibility.set(View.VISIBLE);
                break;
            case 422:
                connectedVisibility.set(View.VISIBLE);
                wasRegistrationError = true;
                AppExecutors.mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(ErrorDialogFragment.TAG, null);
                    }
                });
                break;
            default:
                connectedVisibility.set(View.VISIBLE);
                break;
        }

        AppExecutors.mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The null checks cover errors that arrive before onCreateView has set the views.
                if (connectedView != null) {
                    connectedView.setVisibility(connectedVisibility.get());
                }
                if (emptyView != null) {
                    emptyView.setVisibility(emptyVisibility.get());
                }
                if (statusText != null) {
                    statusText.setText(statusTextId.get());
                }
                if (detachSessions.get()) {
                    viewModel.detachSession();
                }
            }
        }
        );

        // 422 counts as handled without asking the base; other codes return the base answer, which
        // is false by default.
        return wasRegistrationError || super.handleEvent(error);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // No model means onCreate already popped back, so no view is built.
        if (viewModel == null) return null;
        final View result = inflater.inflate(LayoutIds.chargerStatus, container, false);
        this.connectedView = result.findViewById(ViewIds.connectedView);
        this.emptyView = result.findViewById(ViewIds.emptyView);
        this.statusText = result.findViewById(ViewIds.statusText);

        // Initial visibility depends on whether a charger id exists; handleEvent may change it
        // later.
        if (TextUtils.isEmpty(viewModel.getChargerId())) {
            connectedView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            connectedView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        final Button settings = result.findViewById(ViewIds.settingsButton);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the application's data store to launch this same plugin again with the
                // plugin id and a view type in the bundle.
                final PluginInfo pluginInfo = viewModel.getPluginInfo();
                final MfrApplication app = MfrApplication.getInstance();
                final Bundle uriData = new Bundle();
                uriData.putString("se.evrivik.lib.mfr.PluginId", pluginInfo.getPluginId());
                uriData.putInt("view_type", 1);
                app.getDataStore().launch(pluginInfo, uriData);
            }
        });

        final TextView bankName = result.findViewById(ViewIds.titleText);
        this.viewModel.getTitle().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String text) {
                bankName.setText(text);
            }
        }
        );

        TextView accountName = result.findViewById(ViewIds.subtitleText);
        this.viewModel.getSubtitle().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String text) {
                accountName.setText(text);
            }
        }
        );

        final ImageView chargeIcon = result.findViewById(ViewIds.chargeIcon);
        this.viewModel.getModeIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer drawableIndex) {
                // The value is used directly as a drawable resource id, and null hides the icon;
                // the charging-state observer also sets this icon's visibility, so the later
                // emission decides.
                if (drawableIndex == null) {
                    chargeIcon.setVisibility(View.GONE);
                } else {
                    chargeIcon.setVisibility(View.VISIBLE);
                    chargeIcon.setImageDrawable(
                            ContextCompat.getDrawable(chargeIcon.getContext(), drawableIndex));
                }
            }
        }
        );

        final Button changeEnableButton = result.findViewById(ViewIds.chargeButton);
        final TextView energyText = result.findViewById(ViewIds.energyText);
        final ProgressBar progress = result.findViewById(ViewIds.progressBar);
        tintProgressBar(progress);

        changeEnableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at click time; null and UNKNOWN do nothing.
                final ChargerViewModel.ChargingState chargeStatus = viewModel.getChargingState().getValue();

                if (chargeStatus == null) {
                    return;
                }

                switch (chargeStatus) {
                    case CHARGING:
                        viewModel.stop();
                        break;
                    case NOT_CHARGING:
                        viewModel.start();
                        break;
                    case WAITING_FOR_ACTION:
                        viewModel.cancelPending();
                        break;
                    case UNKNOWN:
                        break;  // NO-OP
                    default:
                        Logger2.log(String.format(Locale.US, "Unhandled ChargeState: %s", chargeStatus));
                        break;
                }
            }
        }
        );

        viewModel.getEnabled().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean enabled) {
                // Null counts as disabled.
                boolean value = enabled != null && enabled;
                changeEnableButton.setEnabled(value);
            }
        }
        );

        viewModel.getChargingState().observe(getViewLifecycleOwner(), new Observer<ChargerViewModel.ChargingState>() {
            @Override
            public void onChanged(ChargerViewModel.ChargingState status) {
                // These defaults apply to UNKNOWN and any unlisted state: unknown text, no
                // spinner, icon visible. WAITING_FOR_ACTION swaps the icon for the spinner.
                int textId = StringIds.chargeStateUnknown;
                int progressVisibility = View.GONE;
                int chargeIconVisibility = View.VISIBLE;

                switch (status) {
                    case CHARGING:
                        textId = StringIds.stopCharging;
                        break;
                    case NOT_CHARGING:
                        textId = StringIds.startCharging;
                        break;
                    case WAITING_FOR_ACTION:
                        textId = StringIds.cancelPending;
                        progressVisibility = View.VISIBLE;
                        chargeIconVisibility = View.GONE;
                        break;
                    default:
                        Logger2.log(String.format(Locale.US, "Unhandled ChargeState: %s", status));
                        break;
                }

                changeEnableButton.setText(textId);
                progress.setVisibility(progressVisibility);
                chargeIcon.setVisibility(chargeIconVisibility);
            }
        }
        );
        viewModel.getStatusText().observe(getViewLifecycleOwner(), new Observer<Float>() {
            @Override
            public void onChanged(Float text) {
                // Null and -1 both hide the reading; any other value is formatted with the unit
                // string through energyFormat.
                if (text == null || text == -1) {
                    energyText.setVisibility(View.GONE);
                } else {
                    energyText.setVisibility(View.VISIBLE);
                    energyText.setText(getString(
                            StringIds.energyFormat, text, getString(StringIds.energyUnit)));
                }
            }
        }
        );

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewModel == null) return;
        // Undoes onResume: the failure listener is removed, then the session is detached.
        viewModel.removeListener(getDataListener());
        viewModel.detachSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel == null) return;
        // The session is observed before the failure listener is added; onPause reverses both.
        viewModel.observeSession();
        viewModel.addListener(getDataListener());
    }

    /**
     * Fixed rejection dialog opened for status 422; it reads no arguments.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public static final String TAG = "se.evrivik.lib.ev_charger.b$m";

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(getString(StringIds.rejectedTitle));
            builder.setMessage(getString(StringIds.rejectedMessage));
            builder.setPositiveButton(StringIds.ok, null);

            return builder.create();
        }
    }

    /**
     * Shows a failure title with the message stored under MESSAGE_KEY; getMessage returns null
     * when there are no arguments or no such key.
     */
    public static class MessageDialogFragment extends DialogFragment {
        public static final String TAG = "se.evrivik.lib.ev_charger.b$n";
        public static final String MESSAGE_KEY = String.format(Locale.US, "%s.Message",
                MessageDialogFragment.class.getName()
        );

        @Nullable
        private String getMessage() {
            String message = null;
            Bundle extras = getArguments();

            if (extras != null) {
                message = extras.getString(MESSAGE_KEY);
            }

            return message;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(StringIds.failureTitle);
            builder.setMessage(getMessage());
            builder.setPositiveButton(StringIds.ok, null);

            return builder.create();
        }
    }
}
