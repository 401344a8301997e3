/*
 * Builds a header whose back button and title are shown or hidden from the parent fragment
 * manager's back stack and the resolved title. The back button appears and gets a click handler
 * only when the parent back stack holds more than one entry. The title view is hidden whenever no
 * title resolves. getMainFragment finds the owning plugin fragment through a container id passed
 * in the arguments.
 */
package se.evrivik.lib.mfr.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

public class HeaderFragment extends se.evrivik.lib.mapfragment.HeaderFragment {
    private int countPreviousFragments() {
        FragmentManager fm = getParentFragmentManager();
        // Without a parent manager the count is treated as zero, which keeps the back button
        // hidden.
        if (fm != null) {
            return fm.getBackStackEntryCount();
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIdsTertiary.widget_header, group, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        View backButton = view.findViewById(ResourceIdsPrimary.back_button);
        if (backButton != null) {
            int visibility = View.GONE;
            // With one entry or none, there is nothing behind this screen to return to, so the
            // button stays gone and no listener is attached.
            if (countPreviousFragments() > 1) {
                visibility = View.VISIBLE;

                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackButtonClick();
                    }
                });
            }
            backButton.setVisibility(visibility);
        }

        TextView textView = (TextView) view.findViewById(ResourceIdsPrimary.title);
        if (textView != null) {
            String title = getTitle();
            int visibility = View.GONE;
            // A null title hides the view entirely rather than showing empty text.
            if (title != null) {
                visibility = View.VISIBLE;
                textView.setText(title);
            }
            textView.setVisibility(visibility);
        }
    }

    @Override
    protected String getTitle() {
        return resolveTitle(null);
    }

    @Override
    protected BasePluginFragment getMainFragment() {
        FragmentManager fm = getParentFragmentManager();
        // Both a manager and arguments are needed; if either is missing, the lookup is skipped and
        // null is returned.
        if (fm != null && getArguments() != null) {
            Bundle args = getArguments();
            // The id falls back to -1 when the argument is absent, and the lookup then uses that
            // value as the id.
            int targetId = args.getInt("se.evrivik.lib.mfr.MainFragmentId", -1);
            return (BasePluginFragment) fm.findFragmentById(targetId);
        }
        return null;
    }
}
