/*
 * Header fragment that supplies no view: onCreateView ignores the inflater and returns null, so
 * nothing is added to the container.
 */
package se.evrivik.lib.mapfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A header fragment without a view.
 */
public class BlankFragment extends HeaderFragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return null;
    }

}
