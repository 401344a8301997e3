/*
 * Hosts one child screen in a container and swaps it according to two Boolean LiveData values on
 * ChargerStateViewModel. When the detail value is true, the widget value picks
 * ChargerHostFragment2 (true) or SmartChargingFragment (anything else). When detail is false or
 * null, LinkStateFragment shows link progress and a pause button. The tag of the child last added
 * is kept in currentTag and saved across recreation, so a restored station or widget child is not
 * rebuilt. Back navigation first runs confirmExit, and results from ChargerTimeFragment also pick
 * the child directly.
 */
package se.evrivik.lib.ev_charger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Observer;

import app.charger.ChargerStateViewModel;
import app.charger.ChargingViewModelBase;
import app.charger.PluginModelFactory;
import app.launch.PluginInfo;
import controllers.LinkController;
import logging.Logger2;

import java.util.Locale;
import java.util.Objects;

/**
 * Host for base charger view.
 */
public class ChargerHostFragment extends ChargerPluginFragment<ChargerStateViewModel> implements FragmentResultListener {
    /**
     * Bundle key for currentTag, built from this class's fully qualified name.
     */
    private static final String CURRENT_FRAGMENT_KEY = String.format(Locale.US,
            "%s.CurrentFragmentTag", ChargerHostFragment.class.getName()
    );
    /**
     * Tag of the child last placed in the container; restored in onCreate and read by confirmExit
     * and onViewCreated.
     */
    private String currentTag;
    /**
     * Last detail value seen; it may be null, and updateFragments treats null like false.
     */
    private Boolean lastMode;
    /**
     * Last widget value seen; only Boolean.TRUE selects the station screen, so null behaves like
     * false.
     */
    private Boolean lastWidget;

    /**
     * Returns early when a SmartChargingFragment is already attached under its tag, so repeated
     * updates do not recreate it; otherwise it records the tag and replaces the container with a
     * new one carrying the plugin id and widget flag.
     */
    private void showWidgetFragment(@NonNull final FragmentManager fm) {
        final String tag = SmartChargingFragment.Tag;

        if (fm.findFragmentByTag(tag) != null) {
            return;
        }

        currentTag = tag;

        final PluginInfo pluginInfo = viewModel.getPluginInfo();
        final Bundle args = new Bundle();
        args.putString("se.evrivik.lib.mfr.PluginId", pluginInfo.getPluginId());
        args.putBoolean("se.evrivik.lib.mfr.Widget", isWidget());

        Fragment fragment = new SmartChargingFragment();
        fragment.setArguments(args);

        fm.beginTransaction()
                .replace(ViewIds.fragmentContainer, fragment, tag)
                .commit();
    }

    /**
     * Registered on the parent manager with the view lifecycle owner, so it must run after the
     * view exists; onResume calls it each time, and a new registration for the same key replaces
     * the old listener.
     */
    private void registerResultListener() {
        getParentFragmentManager().setFragmentResultListener(
                ChargerTimeFragment.REQUEST_RESULT_KEY,
                getViewLifecycleOwner(),
                this
        );
    }

    /**
     * Example: mode TRUE with lastWidget TRUE shows the station screen; TRUE with lastWidget null
     * or FALSE shows the widget screen; FALSE or null shows the link screen.
     */
    private void updateFragments(@Nullable Boolean mode) {
        final FragmentManager fm = getChildFragmentManager();

        if (Boolean.TRUE.equals(mode)) {
            selectFragment(fm, Boolean.TRUE.equals(lastWidget));
        } else {
            showDefaultFragment(fm);
        }
    }

    /**
     * Unlike the other show methods, an existing link screen is reused but still receives the
     * current model, because its controller is a plain field and is empty in an instance the
     * fragment manager recreated.
     */
    private void showDefaultFragment(@NonNull final FragmentManager fm) {
        final String tag = LinkStateFragment.TAG_KEY;
        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment != null) {
            if (fragment instanceof ChargerHostFragment.LinkStateFragment) {
                ChargerHostFragment.LinkStateFragment listener =
                        (ChargerHostFragment.LinkStateFragment) fragment;
                listener.setController(viewModel);
            }
        } else {
            currentTag = tag;

            fragment = new ChargerHostFragment.LinkStateFragment();
            ((ChargerHostFragment.LinkStateFragment) fragment).setController(viewModel);

            fm.beginTransaction()
                    .replace(ViewIds.fragmentContainer, fragment, tag)
                    .commit();
        }
    }

    /**
     * useTime true picks the station screen and false picks the widget screen.
     */
    private void selectFragment(@NonNull final FragmentManager fm, boolean useTime) {
        if (useTime) {
            showStationFragment(fm);
        } else {
            showWidgetFragment(fm);
        }
    }

    private void showStationFragment(@NonNull final FragmentManager fm) {
        final String tag = ChargerHostFragment2.TAG;

        if (fm.findFragmentByTag(tag) != null) {
            return;
        }

        currentTag = tag;

        final PluginInfo pluginInfo = viewModel.getPluginInfo();
        final Bundle args = new Bundle();
        args.putString("se.evrivik.lib.mfr.PluginId", pluginInfo.getPluginId());
        args.putBoolean("se.evrivik.lib.mfr.Widget", isWidget());

        Fragment fragment = new ChargerHostFragment2();
        fragment.setArguments(args);

        fm.beginTransaction()
                .replace(ViewIds.fragmentContainer, fragment, tag)
                .commit();
    }

    /**
     * Returns false, meaning back should be intercepted, only when the current child is
     * ChargerHostFragment2 and its charging model's enabled value is exactly FALSE; in that case
     * it also re-runs updateFragments with lastMode to swap the child. An empty tag, another
     * child, or a null or true enabled value lets navigation proceed.
     */
    private boolean confirmExit() {
        boolean result = true;

        if (!TextUtils.isEmpty(currentTag)) {
            final Fragment fragment = getChildFragmentManager().findFragmentByTag(currentTag);

            if (fragment instanceof ChargerHostFragment2) {
                final ChargerHostFragment2 hostFragment = (ChargerHostFragment2) fragment;
                final ChargingViewModelBase chargingModel = (ChargingViewModelBase) PluginModelFactory.create(
                        hostFragment, hostFragment.getModelClass(), viewModel.getPluginInfo());
                final Boolean isEnabled = chargingModel.getEnabled().getValue();

                if (Boolean.FALSE.equals(isEnabled)) {
                    updateFragments(lastMode);
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    protected boolean shouldAddToBackStack() {
        boolean result;

        if (confirmExit()) {
            result = super.shouldAddToBackStack();
        } else {
            // confirmExit intercepted, so true is returned instead of the superclass answer.
            result = true;
        }

        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring currentTag before onViewCreated lets that method skip rebuilding a restored
        // station or widget child.
        if (savedInstanceState != null) {
            currentTag = savedInstanceState.getString(CURRENT_FRAGMENT_KEY, null);
        }
    }

    @Override
    protected Class getModelClass() {
        return ChargerStateViewModel.class;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(LayoutIds.chargerHost, container, false);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        if (ChargerTimeFragment.REQUEST_RESULT_KEY.equals(requestKey)) {
            // A missing key reads as false, so anything but an explicit true selects the widget
            // screen; this ignores the current detail mode.
            final boolean success = Boolean.TRUE.equals(result.getBoolean(ChargerTimeFragment.RESULT_DATA_SUCCESS_KEY));
            selectFragment(getChildFragmentManager(), success);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null model means onCreate already popped back.
        if (viewModel == null) return;
        registerResultListener();
        viewModel.stop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CURRENT_FRAGMENT_KEY, currentTag);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewModel == null) return;

        final View mainView = view.findViewById(ViewIds.fragmentContainer);
        final View progressView = view.findViewById(ViewIds.progressView);

        // Seeded before observing, so the first callback carrying the same value does not rebuild
        // the child; the explicit update at the end does the initial build.
        lastMode = viewModel.getDetail().getValue();

        viewModel.getDetail().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean useTime) {
                // Every emission, even an unchanged one, reveals the container and hides the
                // progress view.
                mainView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);

                // Objects.equals also handles null on either side, so a change from null to FALSE
                // still counts as a change.
                if (!Objects.equals(lastMode, useTime)) {
                    lastMode = useTime;
                    updateFragments(useTime);
                }
            }
        });

        lastWidget = viewModel.getWidget().getValue();

        viewModel.getWidget().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean useWidget) {
                if (!Objects.equals(lastWidget, useWidget)) {
                    lastWidget = useWidget;
                    // A widget change re-runs selection with the unchanged detail mode.
                    updateFragments(lastMode);
                }
            }
        });

        // After recreation a restored station or widget child is already in the manager, so only
        // an empty tag or the link screen leads to an update; the link screen must receive the
        // model again.
        if (
                TextUtils.isEmpty(currentTag)
                        || currentTag.equals(LinkStateFragment.TAG_KEY)) {
            updateFragments(lastMode);
        }
    }

    @Override
    public boolean canNavigateBack() {
        boolean result;

        if (confirmExit()) {
            result = super.canNavigateBack();
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Shows link progress for the controller set by the host; setController must run before
     * onCreateView, because the click listener and the state observer both use the controller.
     */
    public static class LinkStateFragment extends Fragment {
        public static final String TAG_KEY = "se.evrivik.lib.ev_charger.i$d";
        private ChargerStateViewModel controller;

        private void setController(ChargerStateViewModel controller) {
            this.controller = controller;
        }

        @Override
        public View onCreateView(
                @NonNull LayoutInflater inflater,
                @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState
        ) {
            final View result = inflater.inflate(LayoutIds.linkState, container, false);
            final View noneView = result.findViewById(ViewIds.linkContent);
            final View progressView = result.findViewById(ViewIds.progressView);
            final View pauseButton = result.findViewById(ViewIds.linkButton);

            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.pause();
                }
            }
            );

            final ChargerStateViewModel viewModel = this.controller;
            viewModel.getState().observe(
                    getViewLifecycleOwner(),
                    new Observer<LinkController.LinkState>() {
                        /**
                         * Called when the data is changed.
                         *
                         * @param linkState The new data
                         */
                        @Override
                        public void onChanged(@Nullable LinkController.LinkState linkState) {

                            // IN_PROGRESS shows only the progress view; COMPLETE and UNKNOWN show
                            // only the content; any other state is logged and leaves both views as
                            // they were.
                            switch (linkState) {
                                case IN_PROGRESS:
                                    noneView.setVisibility(View.GONE);
                                    progressView.setVisibility(View.VISIBLE);
                                    break;
                                case COMPLETE:
                                case UNKNOWN:
                                    noneView.setVisibility(View.VISIBLE);
                                    progressView.setVisibility(View.GONE);
                                    break;
                                default:
                                    Logger2.log(String.format(
                                            Locale.US, "Unhandled LinkState: %s", linkState));
                                    break;
                            }
                        }
                    }
            );

            return result;
        }
    }
}
