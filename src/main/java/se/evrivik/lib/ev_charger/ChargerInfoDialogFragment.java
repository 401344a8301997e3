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

        final Bundle data = I();
        String title = null;
        String message = null;

        if (data == null) {
            title = k0(StringIds.infoTitle);
            message = k0(StringIds.infoMessage);
        } else {
            title = data.getString(TITLE_KEY, null);
            message = data.getString(MESSAGE_KEY, null);

            if (TextUtils.isEmpty(title)) {
                title = k0(StringIds.infoTitle);
            }

            if (TextUtils.isEmpty(message)) {
                message = k0(StringIds.infoMessage);
            }
        }

        return new AlertDialog.Builder(K())
                .p(title)
                .h(message)
                .m(StringIds.ok, null)
                .a();
    }
}
