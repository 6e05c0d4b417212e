/*
 * Parcelable holder for a ResultCallback binder. Unparcelling wraps the received binder.
 * Parcelling a receiver that holds none first creates a local CallbackStub, whose calls reach
 * deliverResult. They are posted through handler when one is set and run on the calling thread
 * otherwise.
 */
package resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    /**
     * Handler stays null for receivers built from a parcel, so their results are delivered
     * directly.
     */
    ResultReceiver(Parcel in) {
        handler = null;
        callback = ResultCallback.Stub.asInterface(in.readStrongBinder());
    }

    /**
     * Empty here; subclasses override it to act on results.
     */
    protected void deliverResult(int resultCode, Bundle resultData) {

    }

    final Handler handler;
    final boolean cancelled = false;

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            deliverResult(resultCode, resultData);
        }
    }


    class CallbackStub extends ResultCallback.Stub {
        public void onReceiveResult(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                deliverResult(resultCode, resultData);
            }
        }
    }

    ResultCallback callback;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Locked so that concurrent writes create a single stub.
        synchronized (this) {
            if (callback == null) {
                callback = new CallbackStub();
            }
            out.writeStrongBinder(callback.asBinder());
        }
    }

    public static final Parcelable.Creator<ResultReceiver> CREATOR
            = new Parcelable.Creator<ResultReceiver>() {
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
}
