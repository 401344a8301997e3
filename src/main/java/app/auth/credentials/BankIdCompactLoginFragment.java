/*
 * A compact variant of the logout fragment for this auth plugin type. It supplies a title string,
 * a resource id for disabled text and the progress layout.
 */
package app.auth.credentials;

import app.auth.LogoutFragment;

import se.evrivik.lib.cgi.bankid.BankIdAuthPlugin;

public class BankIdCompactLoginFragment
        extends LogoutFragment<BankIdAuthPlugin>
{
    @Override
    protected String getTitleText()
    {
        return
                this
                        .getString(
                                StringRes.COMPACT_TITLE );
    }

    @Override
    protected
    int getDisabledTextColorRes()
    {
        return
                StringResIds
                        .loginHintId;
    }

    @Override
    protected int getLayoutId() {
        return LayoutResIds.progressLayoutId;
    }
}
