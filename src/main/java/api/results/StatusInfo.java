/*
 * Parcelable status code with an enabled flag, written as a sized object whose field ids
 * StatusInfoCreator reads back.
 */
package api.results;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class StatusInfo extends AbstractSafeParcelable {
    /**
     * Creates instances of {@link StatusInfo} from a {@link Parcel}.
     */
    public static final Parcelable.Creator<StatusInfo> CREATOR = new StatusInfoCreator();

    private final int statusCode;
    private final boolean enabled;

    /**
     * The single-argument form leaves enabled false, the same value the creator uses when field 2
     * is absent.
     */
    public StatusInfo(int statusCode) {
        this(statusCode, false);
    }

    public StatusInfo(int statusCode, boolean enabled) {
        this.statusCode = statusCode;
        this.enabled = enabled;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = SafeParcelWriter.beginObjectHeader(dest);
        // Here the status code is id 1 and the flag id 2, the reverse of ResultInfo's numbering.
        SafeParcelWriter.writeInt(dest, 1, getStatusCode());
        SafeParcelWriter.writeBoolean(dest, 2, this.enabled);
        SafeParcelWriter.finishObjectHeader(dest, size);
    }
}
