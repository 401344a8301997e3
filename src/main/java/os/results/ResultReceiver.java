/*
 * Parcelable holder of a result callback: writing it places a binder stub in the parcel, and
 * reading it back yields an IResultReceiver for that binder. Results arriving at the stub go to
 * onReceiveResult, which subclasses override, either posted to the handler or called directly.
 */
package os.results;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {
    final Handler handler;
    final boolean isLocal;
    /**
     * Created lazily on first write, or taken from the parcel by the reading constructor.
     */
    IResultReceiver receiver;

    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel data) {
            return new ResultReceiver(data);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }

    }

    class ReceiverStub extends IResultReceiver.Stub {
        @Override
        public void receiveResult(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                // With no handler the callback runs on whatever thread delivered the binder call.
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    ResultReceiver(Parcel in) {
        isLocal = false;
        handler = null;
        receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lock makes concurrent writes share one stub, so every parcel carries the same
        // binder.
        synchronized (this) {
            if (receiver == null) {
                receiver = new ReceiverStub();
            }
            dest.writeStrongBinder(receiver.asBinder());
        }
    }
}
