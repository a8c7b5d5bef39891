/*
 * Forwards each broadcast that has a non-null action to a listener held only through a weak
 * reference. A registered receiver therefore does not keep its listener alive, and once the
 * listener has been collected, broadcasts are silently dropped.
 */
package com.zaldadex.stepcounter.common.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class ActBroadCastReceiver <T extends ActBroadCastReceiver.ActionListener> extends BroadcastReceiver {
    private WeakReference<T> listenerRef;

    public ActBroadCastReceiver(T listener){
        listenerRef = new WeakReference<T>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        T listener = listenerRef.get();
        if(action != null && listener != null) {
            listener.onAction(context, action, intent);
        }
    }

    public interface ActionListener {
        void onAction(Context context, String action, Intent intent);
    }
}
