/*
 * Binder interface for passing a result code and an optional Bundle across processes. Stub is the
 * receiving side: asInterface returns the local object when the binder lives in this process and
 * wraps a remote binder in a Proxy otherwise. onTransact unpacks incoming calls and forwards them
 * to receiveResult. The parcel layout is an int result code, then a presence int, then the Bundle
 * when that int is non-zero.
 */
package os.results;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    abstract class Stub extends Binder implements IResultReceiver {
        private static final String DESCRIPTOR = IResultReceiver.DESCRIPTOR;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IResultReceiver interface, generating
         * a proxy if needed.
         */
        public static IResultReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface matches on DESCRIPTOR, which the constructor registers through
            // attachInterface, so a same-process binder is used directly without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IResultReceiver) {
                return (IResultReceiver) iin;
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the user call range carry an interface token, so system codes such as
            // INTERFACE_TRANSACTION skip the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_receiveResult: {
                    int resultCode = data.readInt();
                    // Reads follow the writer's order, the int code first and then the nullable
                    // Bundle; swapping them would misread the parcel.
                    Bundle resultData = (Bundle) ParcelUtils.readNullableParcelable(data, Bundle.CREATOR);
                    this.receiveResult(resultCode, resultData);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IResultReceiver {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            // Outgoing calls through the proxy are not supported.
            @Override
            public void receiveResult(int resultCode, Bundle resultData) {
                throw new UnsupportedOperationException();
            }
        }
    }

    abstract class ParcelUtils {
        private static Object readNullableParcelable(Parcel source, Parcelable.Creator creator) {
            if (source.readInt() != 0) {
                return creator.createFromParcel(source);
            }
            return null;
        }
    }

    /**
     * The replace turns each dollar sign into a dot, giving the dotted name both sides must agree
     * on.
     */
    static final String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    /**
     * Set to the first call code so it falls inside the range that onTransact checks against the
     * interface token.
     */
    static final int TRANSACTION_receiveResult = IBinder.FIRST_CALL_TRANSACTION;

    public void receiveResult(int resultCode, Bundle resultData);
}
