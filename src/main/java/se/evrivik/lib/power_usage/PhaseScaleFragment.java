/*
 * Shows live load on three electrical phases, with one PhaseScale view per phase driven by two
 * usage listeners. The stream listener sets each scale's sign from the sign of the incoming power,
 * and the history listener supplies load values. Until a scale has a sign, its load is parked as
 * an initial value and replayed once the sign arrives. Loads are multiplied by the sign and
 * animated through a per-phase ObjectAnimator on the currentPhaseLoad property. The view model's
 * power value is pushed to the scales as the fuse value, stale data disables the controls, and
 * listeners are added in showUsage and removed in onPause.
 */
package se.evrivik.lib.power_usage;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.lifecycle.Observer;

import logging.Logger2;
import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModel;
import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModels;

public class PhaseScaleFragment extends PowerUsageDataFragment
{
    /**
     * The same array is passed when adding and removing the history listener, so the registrations
     * match.
     */
    protected static final PowerUsageMonitor.Phase[] phaseIds = {PowerUsageMonitor.Phase.L1, PowerUsageMonitor.Phase.L2, PowerUsageMonitor.Phase.L3};

    /**
     * Both listeners are created lazily and then reused, so onPause removes the very instances
     * that showUsage added.
     */
    private PowerUsageMonitor.PowerUsageListener loadListener;
    private PowerUsageMonitor.PowerUsageListener signListener;
    private PhaseScaleLayout phaseScaleLayout;

    /**
     * Assigned in bindViews, and both listeners and setControlsEnabled dereference them without
     * null checks.
     */
    protected PhaseScale phaseScale1;
    protected PhaseScale phaseScale2;
    protected PhaseScale phaseScale3;

    /**
     * Filled by ensureAnimator in onViewCreated and kept across view recreation; applyLoad sets
     * the load directly when one is null.
     */
    protected ObjectAnimator animator1;
    protected ObjectAnimator animator2;
    protected ObjectAnimator animator3;

    private PowerUsageViewModel viewModel;


    /*
    BEGIN CLASS Logic
    */

    private PowerUsageMonitor.PowerUsageListener getSignListener()
    {
        if(signListener == null)
        {
            signListener = new PowerUsageMonitor.PowerUsageListener()
            {
                @Override
                public void onUsage(PowerUsageMonitor.Phase phase, PowerUsageMonitor.UsageSnapshot usageSnapshot)
                {
                    // signum yields -1.0, 0.0 or 1.0, so a power of -2.3 gives -1.0. Stale
                    // snapshots still update the sign but mark usage as not ready.
                    double sign = Math.signum(usageSnapshot.powerValue);
                    boolean usageReady = usageSnapshot.source != PowerUsageMonitor.UsageSnapshot.DataSource.STALE;

                    // Any phase without a case here is ignored.
                    switch(phase)
                    {
                        case L1:
                            updateFromSign(sign, usageReady, phaseScale1, animator1);
                            break;

                        case L2:
                            updateFromSign(sign, usageReady, phaseScale2, animator2);
                            break;

                        case L3:
                            updateFromSign(sign, usageReady, phaseScale3, animator3);
                            break;
                    }
                }
            };
        }

        return signListener;
    }

    /**
     * Searches inside the wrapper rather than the whole view, because all three wrappers hold a
     * scale with the same phaseScale id; the scale then keeps a reference to its wrapper.
     */
    private static PhaseScale findPhaseScale(View view, int wrapperId)
    {
        PhaseScaleWrapper wrapper = view.findViewById(wrapperId);
        PhaseScale result = wrapper.findViewById(PowerUsageIds.phaseScale);
        result.setWrapper(wrapper);
        return result;
    }


    /**
     * Runs for every stream snapshot. A true result from updateSign replays the parked value
     * through applyLoad with this snapshot's readiness.
     */
    private void updateFromSign(double sign, boolean usageReady, PhaseScale phaseScale, ObjectAnimator animator)
    {
        if(phaseScale.updateSign(sign))
            // Once the sign is known, apply the value that was held back until now.
            applyLoad(phaseScale.getInitialValue(), usageReady, phaseScale, animator);
    }

    /**
     * Switches the layout and all three scales together, whichever phase triggered the call.
     */
    private void setControlsEnabled(boolean enabled)
    {
        phaseScaleLayout.setStateEnabled(enabled);
        phaseScale1.setStateEnabled(enabled);
        phaseScale2.setStateEnabled(enabled);
        phaseScale3.setStateEnabled(enabled);
    }

    /**
     * Returns the given animator retargeted, or else a new one inflated from the XML resource. If
     * that fails, it builds a float animator on currentPhaseLoad with ease-in-out and the resource
     * duration. The inflated animator is cast to ObjectAnimator, so a resource of another animator
     * type also ends in the fallback.
     */
    private ObjectAnimator ensureAnimator(ObjectAnimator animator, PhaseScale phaseScale)
    {
        if(animator == null)
        {
            try
            {
                animator = loadAnimator();
                animator.setTarget(phaseScale);
                // Animates PhaseScale.setCurrentPhaseLoad.
                animator.setPropertyName("currentPhaseLoad");
            }
            catch(Exception e)
            {
                Logger2.error("Error inflating phase scale animator, using default.", e);
                // A single value is the end value, and applyLoad replaces it with setFloatValues
                // before every start.
                animator = ObjectAnimator.ofFloat(phaseScale, "currentPhaseLoad", 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(getAnimDuration());
            }
        }
        else
            // Reuse existing animator.
            animator.setTarget(phaseScale);

        return animator;
    }

    /**
     * Protected so subclasses can supply another animator; any exception thrown here, including a
     * failed cast, is caught by ensureAnimator.
     */
    protected ObjectAnimator loadAnimator()
    {
        return (ObjectAnimator) AnimatorInflater.loadAnimator(requireContext(), PowerUsageDrawables.PHASE_LOAD_ANIMATOR);
    }

    protected int getAnimDuration()
    {
        return getResources().getInteger(PowerUsageAnimations.PHASE_SCALE_DURATION);
    }

    private PowerUsageMonitor.PowerUsageListener getLoadListener()
    {
        if(loadListener == null)
        {
            loadListener = new PowerUsageMonitor.PowerUsageListener()
            {
                @Override
                public void onUsage(PowerUsageMonitor.Phase phase, PowerUsageMonitor.UsageSnapshot usageSnapshot)
                {
                    // Passes the raw power value on and leaves applying the sign to applyLoad.
                    boolean connected = usageSnapshot.source != PowerUsageMonitor.UsageSnapshot.DataSource.STALE;

                    switch (phase)
                    {
                        case L1:
                            applyLoad(usageSnapshot.powerValue, connected, phaseScale1, animator1);
                            break;

                        case L2:
                            applyLoad(usageSnapshot.powerValue, connected, phaseScale2, animator2);
                            break;

                        case L3:
                            applyLoad(usageSnapshot.powerValue, connected, phaseScale3, animator3);
                            break;
                    }
                }
            };
        }

        return loadListener;
    }

    /**
     * Must run before any listener fires or setControlsEnabled is called, since those dereference
     * these fields.
     */
    protected void bindViews(View view)
    {
        phaseScale1 = findPhaseScale(view, PowerUsageIds.PHASE_SCALE_WRAPPER_1);
        phaseScale2 = findPhaseScale(view, PowerUsageIds.PHASE_SCALE_WRAPPER_2);
        phaseScale3 = findPhaseScale(view, PowerUsageIds.PHASE_SCALE_WRAPPER_3);
        phaseScaleLayout = view.findViewById(PowerUsageIds.PHASE_SCALE_LAYOUT);
    }

    /**
     * The readiness of this one phase enables or disables the layout and all three scales. For
     * example, value 3.2 with sign -1.0 animates the scale to -3.2, while with no sign yet 3.2f is
     * stored and nothing is drawn.
     */
    protected void applyLoad(double value, boolean usageReady, PhaseScale phaseScale, ObjectAnimator animator)
    {
        if(phaseScale.getSign() == null)
            // The sign for this phase is not known yet.
            // Keep the value until the sign has been determined.
            phaseScale.setInitialValue((float) value);
        else
        {
            setControlsEnabled(usageReady);

            if(!usageReady)
                // Stale data, the phase scale remains disabled.
                return;

            // Apply the phase sign to the load.
            float currentPhaseLoad = (float) (value * phaseScale.getSign());

            if(animator != null)
            {
                // Only the end value is given, so each run starts from the property's current
                // value and restarting replaces any run in progress on this phase's animator.
                animator.setFloatValues(currentPhaseLoad);
                animator.start();
            }
            else
                // Do not animate.
                phaseScale.setCurrentPhaseLoad(currentPhaseLoad);
        }
    }

    /**
     * The same fuse value goes to the three scales and the layout.
     */
    protected void applyFuseValue(Integer fuseValue)
    {
        phaseScale1.setFuseValue(fuseValue);
        phaseScale2.setFuseValue(fuseValue);
        phaseScale3.setFuseValue(fuseValue);
        phaseScaleLayout.setFuseValue(fuseValue);
    }

    protected void applyHasProduction(boolean hasProduction)
    {
        phaseScale1.setHasProduction(hasProduction);
        phaseScale2.setHasProduction(hasProduction);
        phaseScale3.setHasProduction(hasProduction);
        phaseScaleLayout.setHasProduction(hasProduction);
    }


    /*
    BEGIN INHERITED Fragment
    */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a plugin no view model is created, but onViewCreated uses both plugin and
        // viewModel, so a shown view expects a plugin.
        if(plugin != null)
            //noinspection unchecked
            viewModel = PowerUsageViewModels.createForFragment(this, PowerUsageViewModel.class, plugin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(PowerUsageLayouts.PHASE_SCALE_FRAGMENT, container, false);
    }

    /**
     * The scales stay disabled while the initial usage is hidden.
     */
    @Override
    protected void onInitialUsageHidden()
    {
        setControlsEnabled(false);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // getUsageModel may return null, and then there is nothing to remove.
        PowerUsageMonitor monitor = getUsageModel();

        if(monitor != null)
        {
            monitor.removeHistoryListener(getLoadListener(), phaseIds);
            // The stream listener is removed without a phase list, unlike the history listener.
            monitor.removeStreamListener(getSignListener());
        }
    }

    @Override
    protected void showUsage(PowerUsageMonitor usageMonitor)
    {
        // The history listener supplies loads and the stream listener supplies signs, both for L1
        // to L3.
        usageMonitor.addHistoryListener(getLoadListener(), phaseIds);
        usageMonitor.addStreamListener(getSignListener(), phaseIds);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Looked up before bindViews; it may be null, which the observer checks before
        // invalidating.
        final View layout = view.findViewById(PowerUsageIds.PHASE_SCALE_LAYOUT);

        bindViews(view);

        // Missing facility settings count as no own production.
        se.evrivik.lib.power_usage.PowerUsageFacilitySettings fs = plugin.getApi().getFacilitySettings();

        applyHasProduction((fs != null) && fs.isOwnProductionEnabled());

        // Bound to the view lifecycle owner, so observation stops when the view is destroyed
        // rather than the fragment.
        viewModel.getPower().observe(this.getViewLifecycleOwner(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer fuseValue)
            {
                // The scales always receive the value, and only the fragment-level setFuseValue
                // call below is held back for 999 until getFacilities2 has a value.
                PhaseScaleFragment.this.applyFuseValue(fuseValue);

                if(layout != null) layout.invalidate();

                // A fuse value of 999 is only forwarded once facilities are available.
                if((fuseValue.intValue() != 999)
                        || (viewModel.getFacilities2().getValue() != null))
                    PhaseScaleFragment.this.setFuseValue(fuseValue);
            }
        });

        // Create phase scale animator once to enable animation reuse.
        animator1 = ensureAnimator(animator1, phaseScale1);
        animator2 = ensureAnimator(animator2, phaseScale2);
        animator3 = ensureAnimator(animator3, phaseScale3);

        // Controls stay disabled until usage data arrives.
        setControlsEnabled(false);
    }

}
