/*
 * Binder interface that carries a result code and an optional Bundle to a receiver, possibly in
 * another process. Stub is the receiving side: it registers itself under DESCRIPTOR, answers the
 * interface query with that token and unpacks result calls into onReceiveResult. asInterface
 * returns the local object when the binder lives in this process. Otherwise it wraps the binder in
 * Proxy, whose send method throws.
 */
package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
    void onReceiveResult(int resultCode, Bundle resultData);

    abstract class Stub extends Binder implements ResultCallback {
        private static class Proxy implements ResultCallback {
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // Results cannot be delivered through this proxy.
                throw new UnsupportedOperationException();
            }

            Proxy(IBinder remote) {
                this.remote = remote;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A null binder gives null, and a local ResultCallback is returned as it is.
         */
        public static ResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ResultCallback)) {
                return new Proxy(binder);
            }
            return (ResultCallback) iin;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes must carry the descriptor token; system codes such as the
            // interface query skip the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onReceiveResult:
                    int resultCode = data.readInt();
                    Bundle resultData;
                    // The Bundle follows a presence flag: 0 means null, and any other value means
                    // a Bundle follows.
                    resultData = ParcelUtils.readParcelable(data, Bundle.CREATOR);
                    onReceiveResult(resultCode, resultData);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_onReceiveResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    class ParcelUtils {
        private static <T> T readParcelable(Parcel in, Parcelable.Creator<T> c) {
            return in.readInt() != 0 ? c.createFromParcel(in) : null;
        }
    }

    String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
}
