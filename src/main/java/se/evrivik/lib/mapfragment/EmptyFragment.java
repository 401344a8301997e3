/*
 * Fragment with no view: it overrides the inherited layout inflation and returns null, so the
 * layout from getLayoutId is not inflated.
 */
package se.evrivik.lib.mapfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment without a view.
 */
public class EmptyFragment extends BaseLayoutFragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return null;
    }

}
