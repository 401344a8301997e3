/*
 * Builds a single-button alert whose title and message come from the arguments under TITLE_KEY and
 * MESSAGE_KEY, falling back to the default info strings when there are no arguments.
 */
package se.evrivik.lib.ev_charger;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

public class ChargerInfoDialogFragment extends DialogFragment {
    public static final String TAG = "se.evrivik.lib.ev_charger.h";
    public static final String TITLE_KEY = String.format(Locale.US, "%s.Title",
            ChargerInfoDialogFragment.class.getName()
    );
    public static final String MESSAGE_KEY = String.format(Locale.US, "%s.Message",
            ChargerInfoDialogFragment.class.getName()
    );

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Bundle data = getArguments();
        String title = null;
        String message = null;

        if (data == null) {
            title = getString(StringIds.infoTitle);
            message = getString(StringIds.infoMessage);
        } else {
            title = data.getString(TITLE_KEY, null);
            message = data.getString(MESSAGE_KEY, null);

            // Each value falls back on its own, so a caller that passes only a message still gets
            // the default title; null and empty are both replaced.
            if (TextUtils.isEmpty(title)) {
                title = getString(StringIds.infoTitle);
            }

            if (TextUtils.isEmpty(message)) {
                message = getString(StringIds.infoMessage);
            }
        }

        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(StringIds.ok, null)
                .create();
    }
}
