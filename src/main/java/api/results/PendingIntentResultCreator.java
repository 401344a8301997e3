/*
 * Rebuilds a PendingIntentResult by reading tagged fields up to the object's end, taking id 1
 * through PendingIntent.CREATOR and skipping unknown ids.
 */
package api.results;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class PendingIntentResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        int size = ParcelReader.beginObject(source);
        // Stays null when field 1 is absent, so the result can hold a null PendingIntent.
        PendingIntent pendingIntent = null;

        while (source.dataPosition() < size) {
            int header = ParcelReader.readHeader(source);
            switch (ParcelReader.getFieldId(header)) {
                case 1: {
                    pendingIntent = (PendingIntent) ParcelReader.readParcelable(source, header, PendingIntent.CREATOR);
                    break;
                }
                default: {
                    // Skipping by header keeps the loop aligned when the parcel holds fields this
                    // reader does not know.
                    ParcelReader.skipField(source, header);
                }
            }
        }

        ParcelReader.ensureAtEnd(source, size);
        return new PendingIntentResult(pendingIntent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PendingIntentResult[size];
    }
}
