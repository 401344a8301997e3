package compat;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Creates notification channels (API 26 and up).
 */
public final class NotificationChannelFactory {
    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
