/*
 * Header fragment with no active plugin, whose title is the common title string passed through
 * resolveTitle.
 */
package se.evrivik.lib.mapfragment;

public class TitleFragment extends HeaderFragment {

    @Override
    protected boolean hasActivePlugin() {
        return false;
    }

    @Override
    protected String getTitle() {
        return this.resolveTitle(getString(R.string.mfr__common_title));
    }
}
