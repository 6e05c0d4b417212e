/*
 * Checks that a ResultReceiver still delivers after a round trip through a Parcel. The unparcelled
 * copy's callback, called directly or through a raw binder transaction, reaches the original's
 * deliverResult. A bare Binder cannot deliver.
 */
package resultreceiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultReceiverTest {

    @Test
    public void resultSentThroughTheParcelledBinderReachesTheReceiver() throws Exception {
        final List<String> results = new ArrayList<>();
        ResultReceiver receiver = new ResultReceiver(Parcel.obtain()) {
            @Override
            protected void deliverResult(int resultCode, Bundle resultData) {
                results.add(resultCode + ":" + (resultData == null ? null : resultData.getString("k")));
            }
        };
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcel);
        copy.callback.onReceiveResult(3, null);

        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(ResultCallback.DESCRIPTOR);
        // The transaction is laid out as the callback's stub reads it: the interface token, result
        // code 7, then 1 marking a non-null Bundle, then the Bundle itself.
        data.writeInt(7);
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        copy.callback.asBinder().transact(IBinder.FIRST_CALL_TRANSACTION, data, Parcel.obtain(), 0);

        assertEquals("[3:null, 7:v]", results.toString());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void binderOfAnotherProcessCannotDeliver() {
        // A plain Binder has no ResultCallback attached, so asInterface treats it as remote. The
        // test expects that call to throw UnsupportedOperationException.
        ResultCallback.Stub.asInterface(new Binder()).onReceiveResult(0, null);
    }
}
