/*
 * A service that exists only to be bound: onBind logs the process id and returns a new LocalBinder
 * each time, whose getService hands the caller this instance, and onDestroy just logs.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class NotificationKillerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("NotificationKiller", "NotificationKiller: onBind() pid:"+android.os.Process.myPid());
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("NotificationKiller", "NotificationKiller: onDestroy()");
    }

    public NotificationKillerService() {
    }

    public class LocalBinder extends Binder {
        public NotificationKillerService getService() {
            return NotificationKillerService.this;
        }
    }
}
