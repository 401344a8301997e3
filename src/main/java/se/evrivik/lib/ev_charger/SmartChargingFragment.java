/*
 * Builds the smart charging screen from one of two layouts and wires two tappable containers and
 * their info buttons. Each info button carries a PluginInfo in its view tag, and one shared
 * listener turns that tag into an InfoDialogFragment. Tapping a container passes a copy of this
 * fragment's arguments, with a view type and header title added, to the application's data store
 * together with the view model's plugin. The primary container is hidden while the view model's
 * charging event is true. Charge and status child fragments are created through the plugin and
 * queued on one child transaction, which is committed only when something was queued.
 */
package se.evrivik.lib.ev_charger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import java.util.Locale;

import app.charger.ChargerPluginModel;
import se.evrivik.lib.mapfragment.MfrApplication;

public class SmartChargingFragment extends ChargerPluginFragment<ChargerPluginModel>
{
    public final static String Tag = "se.evrivik.lib.ev_charger.j";
    public final static String RequestAction = String.format(Locale.US, "%s.RequestSmartCharging",
      SmartChargingFragment.class.getName()) ;
    /**
     * Created on first use and shared by both info buttons, so each button's dialog text comes
     * from that button's own tag, not from the listener.
     */
    private View.OnClickListener infoClickListener;

    private View.OnClickListener getInfoClickListener() {
        if (infoClickListener == null) {
            infoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A view whose tag is not a PluginInfo opens no dialog.
                    Object tag = view.getTag();
                    if (tag instanceof PluginInfo) {
                        PluginInfo info = (PluginInfo) tag;
                        Bundle args = new Bundle();
                        args.putString("DialogTitle", info.getTitle());
                        args.putString("DialogMessage", info.getMessage());
                        InfoDialogFragment dialog = new InfoDialogFragment();
                        dialog.setArguments(args);
                        // The dialog goes to the activity's fragment manager under the fixed tag
                        // InfoDialog, and the argument keys must match the ones
                        // InfoDialogFragment.onCreateDialog reads.
                        dialog.show(getActivity().getSupportFragmentManager(), "InfoDialog");
                    }
                }
            };
        }
        return infoClickListener;
    }

    /**
     * Title and message of an info dialog, kept as an info button's tag.
     */
    private static class PluginInfo {
        private String title;
        private String message;

        String getTitle() {
            return title;
        }

        void setTitle(String title) {
            this.title = title;
        }

        String getMessage() {
            return message;
        }

        void setMessage(String message) {
            this.message = message;
        }
    }

    @Override
    protected Class getModelClass() {
        return ChargerPluginModel.class;
    }

    /**
     * @return True when shown as a widget, which uses the alternate layout.
     */
    protected boolean useAlternateLayout() {
        return isWidget();
    }

    @Override
    public View onCreateView(LayoutInflater in, ViewGroup parent, Bundle savedInstanceState) {
        if (viewModel == null) return null;
        // useAlternateLayout picks one of the two layouts, and either one may lack some of the
        // views below, so every lookup is null-checked.
        final int layoutId = useAlternateLayout() ? LayoutIds.smartChargingAlternate : LayoutIds.smartCharging;
        final View view = in.inflate(layoutId, parent, false);
        final View sessionNameView = view.findViewById(ViewIds.sessionName);
        if (sessionNameView != null) {
            // TextUtils.isEmpty treats null and the empty string alike, so the session name view
            // is shown only when the model has a non-empty name.
            sessionNameView.setVisibility(TextUtils.isEmpty(viewModel.getSessionName()) ? View.GONE : View.VISIBLE);
        }
        // Container that opens the primary view, hidden while the charging event is set.
        final View infoContainer = view.findViewById(ViewIds.primaryContainer);
        if (infoContainer != null) {
            // The info button is found inside its container, so both containers can use the same
            // ViewIds.infoButton id without clashing.
            ImageView infoButton = infoContainer.findViewById(ViewIds.infoButton);
            if (infoButton != null) {
                PluginInfo info = new PluginInfo();
                info.setTitle(getString(StringIds.primaryInfoTitle));
                info.setMessage(getString(StringIds.primaryInfoMessage));
                infoButton.setTag(info);
                infoButton.setOnClickListener(getInfoClickListener());
            }
            infoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPrimaryView();
                }
            });
            // Because the observer is tied to the view lifecycle owner, updates stop when the view
            // is destroyed, and the captured infoContainer is not touched after that.
            viewModel.getChargingEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean anEvent) {
                    // A null event counts as not charging, so the container stays visible until
                    // the model reports true.
                    boolean charging = Boolean.TRUE.equals(anEvent);
                    infoContainer.setVisibility(charging ? View.GONE : View.VISIBLE);
                }
            });
        }
        final View chargeContainer = view.findViewById(ViewIds.secondaryContainer);
        if (chargeContainer != null) {
            // Same id as the primary info button, but the lookup is limited to the secondary
            // container.
            ImageView chargeButton = chargeContainer.findViewById(ViewIds.infoButton);
            if (chargeButton != null) {
                PluginInfo info = new PluginInfo();
                info.setTitle(getString(StringIds.secondaryInfoTitle));
                info.setMessage(getString(StringIds.secondaryInfoMessage));
                chargeButton.setTag(info);
                chargeButton.setOnClickListener(getInfoClickListener());
            }
            chargeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSecondaryView();
                }
            });
        }
        // Both helpers queue their adds on this one transaction through callbacks. When both
        // fragments already exist under their tags, for example after recreation, nothing is
        // queued and no empty commit is made.
        FragmentManager mgr = getChildFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        addChargeFragment(view, mgr, transaction);
        addStatusFragment(view, mgr, transaction);
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
        return view;
    }

    /**
     * Open the primary sub view.
     */
    private void openPrimaryView() {
        // Parameters.
        Bundle args = new Bundle(getArguments());
        // The arguments were copied above, so this fragment's own arguments stay unchanged. The
        // view type and header title are added on top before the data store opens the plugin's sub
        // view.
        args.putInt("view_type", 5);
        args.putString("se.evrivik.lib.mfr.HeaderFragment.Title", getString(StringIds.primaryTitle));
        MfrApplication.getInstance().getDataStore().launch(this.viewModel.getPlugin(), args);
    }

    /**
     * Open the secondary sub view.
     */
    private void openSecondaryView() {
        // Parameters.
        Bundle args = new Bundle(getArguments());
        // Works like openPrimaryView and differs only in the view type and the title string.
        args.putInt("view_type", 13);
        args.putString("se.evrivik.lib.mfr.HeaderFragment.Title", getString(StringIds.secondaryTitle));
        MfrApplication.getInstance().getDataStore().launch(this.viewModel.getPlugin(), args);
    }

    /**
     * Creates a plugin fragment only when none is registered under the tag. It gives that fragment
     * the plugin id and view type as arguments and hands it to the listener, which must do the
     * actual add. Nothing happens when the plugin returns null for the view type.
     */
    public void addFragment(FragmentManager mgr, String tag, int viewType, FragmentAddedListener listener) {
        Fragment f = mgr.findFragmentByTag(tag);
        if (f == null) {
            EvChargerPlugin plugin = viewModel.getPlugin();
            Bundle args = new Bundle();
            args.putString("se.evrivik.lib.mfr.PluginId", plugin.getPluginId());
            args.putInt("view_type", viewType);
            f = plugin.createFragment(viewType);
            if (f != null) {
                f.setArguments(args);
                if (listener != null) {
                    listener.onFragmentAdded(f);
                }
            }
        }
    }

    /**
     * Skipped when the layout has no charge container, so the layout alone decides whether this
     * child fragment appears.
     */
    private void addChargeFragment(View view, FragmentManager mgr, FragmentTransaction transaction) {
        // Add the fragment.
        ViewGroup group = view.findViewById(ViewIds.chargeContainer);
        if (group != null) {
            addFragment(mgr, ChargingPluginFragment.FRAGMENT_TAG, 2, new FragmentAddedListener() {
                @Override
                public void onFragmentAdded(Fragment fragment) {
                    // The add is queued on the caller's transaction, and onCreateView commits it
                    // after both helpers have run.
                    transaction.add(ViewIds.chargeContainer, fragment, ChargingPluginFragment.FRAGMENT_TAG);
                }
            });
        }
    }

    /**
     * Mirrors addChargeFragment for the status container, using view type 3 and the tag
     * ChargerStatusFragment.TAG.
     */
    public void addStatusFragment(View view, FragmentManager mgr, FragmentTransaction transaction) {
        ViewGroup group = view.findViewById(ViewIds.statusContainer);
        if (group != null) {
            addFragment(mgr, ChargerStatusFragment.TAG, 3, new FragmentAddedListener() {
                @Override
                public void onFragmentAdded(Fragment fragment) {
                    transaction.add(ViewIds.statusContainer, fragment, ChargerStatusFragment.TAG);
                }
            });
        }
    }

    /**
     * Receives a fragment that addFragment has just created; it is never called for a fragment
     * that already existed.
     */
    public interface FragmentAddedListener {
        void onFragmentAdded(Fragment fragment);
    }

    public static class InfoDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Title and message come from the arguments set by the info click listener. The
            // positive button has no listener of its own and only closes the dialog.
            return new AlertDialog.Builder(getActivity())
              .setTitle(getArguments().getString("DialogTitle"))
              .setMessage(getArguments().getString("DialogMessage"))
              .setPositiveButton(StringIds.ok, null)
              .setCancelable(true)
              .create();
        }
    }
}
