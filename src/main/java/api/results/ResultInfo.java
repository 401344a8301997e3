/*
 * Parcelable pair of a success flag and a status code, written as a sized object with field ids
 * that ResultInfoCreator reads back.
 */
package api.results;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class ResultInfo extends AbstractSafeParcelable {
    /**
     * Creates instances of {@link ResultInfo} from a {@link Parcel}.
     */
    public static final Parcelable.Creator<ResultInfo> CREATOR = new ResultInfoCreator();

    private final boolean success;
    private final int statusCode;

    public ResultInfo(boolean success, int statusCode) {
        this.success = success;
        this.statusCode = statusCode;
    }

    public boolean getSuccess() {
        return this.success;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // beginObject returns the value finishObject needs to close the object; ids 1 and 2 must
        // match the cases in ResultInfoCreator or the fields are skipped on read.
        int size = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeBoolean(dest, 1, getSuccess());
        SafeParcelWriter.writeInt(dest, 2, getStatusCode());
        SafeParcelWriter.finishObjectHeader(dest, size);
    }
}
