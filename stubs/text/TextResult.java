/*
 * Stand-in for the result of the scanner's text recognition (ML Kit text recognition is not
 * served, see TextProcessor): the recognized text, as the scanner's callers read it from the
 * result extra.
 */
package text;

import android.os.Parcel;
import android.os.Parcelable;

public class TextResult implements Parcelable {

    public static final Creator<TextResult> CREATOR = new Creator<TextResult>() {
        @Override
        public TextResult createFromParcel(Parcel in) {
            return new TextResult(in.readString());
        }

        @Override
        public TextResult[] newArray(int size) {
            return new TextResult[size];
        }
    };

    public final String value;

    public TextResult(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
    }
}
