/*
 * Fragment that shows the shared log-out screen for the auth plugin, titled "my homes".
 */
package app.auth;

import se.evrivik.lib.mapfragment.R;
import se.evrivik.lib.mfr.plugin.MfrAuthPlugin;

public class AuthListFragment2 extends LogoutFragment<MfrAuthPlugin> {

    @Override
    protected String getTitleText() {
        return getString(R.string.action_my_homes);
    }
}
