/*
 * Parcelable wrapper around one PendingIntent, written as field 1 of a sized object and read back
 * by PendingIntentResultCreator.
 */
package api.results;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public class PendingIntentResult extends ParcelableBase {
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
        int size = ParcelWriter.beginObject(dest);
        // The caller's flags pass through unchanged to the nested write, and id 1 is the only case
        // PendingIntentResultCreator recognises.
        ParcelWriter.writeParcelable(dest, 1, getPendingIntent(), flags, false);
        ParcelWriter.finishObject(dest, size);
    }
}
