/*
 * Rebuilds a StatusInfo from a parcel, reading id 1 as the status code and id 2 as the enabled
 * flag, and skipping other ids until the object's end.
 */
package api.results;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        int size = SafeParcelReader.validateObjectHeader(source);
        // Missing fields leave status code 0 and enabled false.
        int statusCode = 0;
        boolean enabled = false;

        while (source.dataPosition() < size) {
            int header = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    statusCode = SafeParcelReader.readInt(source, header);
                    break;
                }
                case 2: {
                    enabled = SafeParcelReader.readBoolean(source, header);
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField(source, header);
                }
            }
        }

        // Runs after the loop so the parcel position is checked against the end offset before the
        // object is built.
        SafeParcelReader.ensureAtEnd(source, size);
        return new StatusInfo(statusCode, enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StatusInfo[size];
    }
}
