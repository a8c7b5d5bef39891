/*
 * Parcelable carrier of a result callback across processes. Writing an instance to a parcel puts a
 * binder stub into it, and an instance read from a parcel wraps the remote binder. Calls arriving
 * on the stub go to onResult, posted to the handler when one is set and otherwise run directly on
 * the calling binder thread.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

public class ResultReceiver implements Parcelable{
    final boolean localOnly;
    final Handler handler;
    IResultReceiver binder;

    /**
     * An instance read from a parcel holds the sender's binder and no handler.
     */
    ResultReceiver(Parcel parcel) {
        this.localOnly = false;
        this.handler = null;
        this.binder = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator() {
        @Override
        public ResultReceiver createFromParcel(Parcel source) {
            return new ResultReceiver(source);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    /**
     * Does nothing here; subclasses override it to receive results.
     */
    protected void onResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Synchronized so that concurrent writes create only one stub, and every parcel carries
        // the same binder.
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new CallbackStub();
            }

            dest.writeStrongBinder(this.binder.asBinder());
        }
    }

    class CallbackStub extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(new DeliverRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onResult(resultCode, resultData);
            }

        }
    }

    class DeliverRunnable implements Runnable{
        final int resultCode;
        final Bundle resultData;

        DeliverRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onResult(this.resultCode, this.resultData);
        }
    }
}
