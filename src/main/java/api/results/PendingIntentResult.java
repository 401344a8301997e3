/*
 * Parcelable wrapper around one PendingIntent, written as field 1 of a sized object and read back
 * by PendingIntentResultCreator.
 */
package api.results;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class PendingIntentResult extends AbstractSafeParcelable {
    /**
     * Creates instances of {@link PendingIntentResult} from a {@link Parcel}.
     */
    public static final Parcelable.Creator<PendingIntentResult> CREATOR = new PendingIntentResultCreator();

    private final PendingIntent pendingIntent;

    public PendingIntentResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = SafeParcelWriter.beginObjectHeader(dest);
        // The caller's flags pass through unchanged to the nested write, and id 1 is the only case
        // PendingIntentResultCreator recognises.
        SafeParcelWriter.writeParcelable(dest, 1, getPendingIntent(), flags, false);
        SafeParcelWriter.finishObjectHeader(dest, size);
    }
}
