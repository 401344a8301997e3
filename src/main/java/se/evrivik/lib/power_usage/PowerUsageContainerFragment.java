/*
 * A base fragment that embeds child power usage fragments, one per slot supplied by the subclass.
 * Each slot names a container view id, a tag and a view type. In onViewCreated every slot whose
 * container exists and whose tag has no fragment yet gets a fragment from the plugin, with
 * arguments that turn off stand-alone mode, validation and initial usage. All such fragments are
 * added in one transaction. Showing usage and hiding initial usage are then forwarded, by tag
 * lookup, to those children that are PowerUsageDataFragment instances.
 */
package se.evrivik.lib.power_usage;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment that hosts child power usage fragments in container views.
 */
public abstract class PowerUsageContainerFragment extends PowerUsageDataFragment
{
    /**
     * A raw list of FragmentSlot objects, cast on each use. It stays empty when there is no
     * plugin, so the forwarding loops then do nothing.
     */
    private List fragmentSlots = new ArrayList();


    /*
    BEGIN CLASS Logic
    */

    private Bundle createArguments(FragmentSlot fragmentSlot)
    {
        // Children receive the plugin id and the slot's view type, with stand-alone mode, meter
        // and fuse validation and initial usage all turned off.
        Bundle args = new Bundle();
        args.putString("se.evrivik.lib.mfr.PluginId", plugin.getPluginId());
        args.putInt("view_type", fragmentSlot.getViewType());
        args.putBoolean("se.evrivik.lib.power_usage.StandAlone", false);
        args.putBoolean("se.evrivik.lib.power_usage.MeterValidation", false);
        args.putBoolean("se.evrivik.lib.power_usage.FuseValidation", false);
        args.putBoolean("se.evrivik.lib.power_usage.InitialUsageEnabled", false);
        return args;
    }

    /**
     * Called once from onCreate, and only when a plugin exists; every element must be a
     * FragmentSlot or the casts in the loops fail.
     */
    protected abstract List getFragmentSlots();


    /*
    BEGIN INHERITED Fragment
    */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(plugin == null)
            return;

        fragmentSlots = getFragmentSlots();
    }

    @Override
    protected void onInitialUsageHidden()
    {
        FragmentManager fragmentManager = getChildFragmentManager();

        for(Iterator i = fragmentSlots.iterator(); i.hasNext();)
        {
            FragmentSlot fragmentSlot = (FragmentSlot) i.next();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentSlot.getTag());

            // A tag with no fragment, or with a fragment of another type, is skipped.
            if(fragment instanceof PowerUsageDataFragment)
            {
                ((PowerUsageDataFragment) fragment).onInitialUsageHidden();
            }
        }
    }

    @Override
    protected void showUsage(PowerUsageMonitor usageModel)
    {
        FragmentManager fragmentManager = getChildFragmentManager();

        for(Iterator i = fragmentSlots.iterator(); i.hasNext();)
        {
            FragmentSlot fragmentSlot = (FragmentSlot) i.next();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentSlot.getTag());

            if(fragment instanceof PowerUsageDataFragment)
            {
                PowerUsageDataFragment pudf = (PowerUsageDataFragment) fragment;

                // A child that is not added yet gets onUsageRequested instead of showUsage.
                if (pudf.isAdded())
                {
                    pudf.showUsage(usageModel);
                }
                else
                {
                    pudf.onUsageRequested();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        // One transaction collects every missing child so that all are added together, and an
        // empty transaction is not committed.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        for(Iterator i = fragmentSlots.iterator(); i.hasNext();)
        {
            FragmentSlot fragmentSlot = (FragmentSlot) i.next();

            addFragmentIfMissing(view, fragmentSlot, fragmentManager, fragmentTransaction);
        }

        if(!fragmentTransaction.isEmpty())
            // At least one of the fragments scheduled for inclusion was missing and had to be created.
            fragmentTransaction.commit();
    }

    protected void addFragmentIfMissing(View view, FragmentSlot fragmentSlot, FragmentManager fragmentManager, FragmentTransaction fragmentTransaction)
    {
        // Slots whose container is absent from this layout get no fragment.
        ViewGroup fragmentContainer = view.findViewById(fragmentSlot.getContainerId());

        if(fragmentContainer == null)
            // The view does not contain a container with the slot's container id.
            return;

        Fragment fragment = fragmentManager.findFragmentByTag(fragmentSlot.getTag());

        // An existing fragment under the tag, such as one restored after recreation, is kept. A
        // null from createFragment leaves the slot empty.
        if(fragment == null)
        {
            fragment = plugin.createFragment(fragmentSlot.getViewType());

            if(fragment != null)
            {
                fragment.setArguments(createArguments(fragmentSlot));
                fragmentTransaction.add(fragmentSlot.getContainerId(), fragment, fragmentSlot.getTag());
            }
        }
    }


    /*
    BEGIN NESTED CLASS FragmentSlot
    */

    protected static class FragmentSlot
    {
        /**
         * Describes one child: the container it goes into, the tag it is found by again, and the
         * view type the plugin creates.
         */
        private final int containerId;
        private final String tag;
        private final int viewType;

        public FragmentSlot(int containerId, String tag, int viewType)
        {
            this.containerId = containerId;
            this.tag = tag;
            this.viewType = viewType;
        }

        public int getContainerId()
        {
            return containerId;
        }

        public String getTag()
        {
            return tag;
        }

        public int getViewType()
        {
            return viewType;
        }
    }


}
