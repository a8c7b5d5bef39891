/*
 * Passes every broadcast it receives to one optional listener and ignores the intent's contents.
 * With no listener set, the broadcast is dropped.
 */
package steptracker.stepcounter.pedometer.iap.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceived();
        }
    }


    public interface OnReceiveListener {
        void onReceived();
    }

    private OnReceiveListener listener;
}
