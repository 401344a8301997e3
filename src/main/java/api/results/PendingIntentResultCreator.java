/*
 * Rebuilds a PendingIntentResult by reading tagged fields up to the object's end, taking id 1
 * through PendingIntent.CREATOR and skipping unknown ids.
 */
package api.results;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PendingIntentResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        int size = SafeParcelReader.validateObjectHeader(source);
        // Stays null when field 1 is absent, so the result can hold a null PendingIntent.
        PendingIntent pendingIntent = null;

        while (source.dataPosition() < size) {
            int header = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    pendingIntent = (PendingIntent) SafeParcelReader.createParcelable(source, header, PendingIntent.CREATOR);
                    break;
                }
                default: {
                    // Skipping by header keeps the loop aligned when the parcel holds fields this
                    // reader does not know.
                    SafeParcelReader.skipUnknownField(source, header);
                }
            }
        }

        SafeParcelReader.ensureAtEnd(source, size);
        return new PendingIntentResult(pendingIntent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PendingIntentResult[size];
    }
}
