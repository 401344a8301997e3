package se.evrivik.lib.mapfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment that inflates the layout returned by {@link #getLayoutId()}.
 */
public class BaseLayoutFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(
                this.getLayoutId(),
                container,
                false
        );
    }

    /**
     * Returns the layout to inflate. Subclasses may override it.
     */
    protected int getLayoutId() {
        return R.layout.mfr__common_layout;
    }

}
