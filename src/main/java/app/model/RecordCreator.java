/*
 * Rebuilds a ParcelRecord from a SafeParcelable parcel. It reads the object header to learn where
 * the record ends, then reads field headers in any order up to that point, and the last value seen
 * for an id wins. Fields 1, 2, 3 and 6 are strings, 4 is a boolean and 5 is an int. Absent fields
 * stay null, false or 0.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String firstText = null;
        String secondText = null;
        String thirdText = null;
        boolean flag = false;
        int number = 0;
        String fourthText = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    firstText = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    secondText = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    thirdText = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    number = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    fourthText = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // An unknown id is skipped by its encoded length, so parcels that carry extra
                    // fields still read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws SafeParcelReader.ParseException when reading did not stop exactly at the end
        // offset taken from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelRecord(firstText, secondText, thirdText, flag, number, fourthText);
    }

    @Override
    public final Object[] newArray(int i) {
        // Only allocates the array; every element starts as null.
        return new ParcelRecord[i];
    }
}
