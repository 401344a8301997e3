/*
 * Rebuilds a ResultInfo from a parcel by walking its tagged fields to the object's end, keeping
 * ids 1 and 2 and skipping any others.
 */
package api.results;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResultInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        int size = SafeParcelReader.validateObjectHeader(source);
        // These defaults stand when a field is missing, giving success false and status code 0.
        boolean success = false;
        int statusCode = 0;

        // The value from beginObject is compared with dataPosition, so it serves as the object's
        // end offset; ensureAtEnd then checks the walk stopped there.
        while (source.dataPosition() < size) {
            int header = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    success = SafeParcelReader.readBoolean(source, header);
                    break;
                }
                case 2: {
                    statusCode = SafeParcelReader.readInt(source, header);
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField(source, header);
                }
            }
        }

        SafeParcelReader.ensureAtEnd(source, size);
        return new ResultInfo(success, statusCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResultInfo[size];
    }
}
