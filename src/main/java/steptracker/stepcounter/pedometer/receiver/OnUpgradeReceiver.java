/*
 * Restarts step counting on whatever broadcast reaches this receiver, after logging the action and
 * process id, but only when AchievementUtils.shouldAlive says counting should stay running.
 */
package steptracker.stepcounter.pedometer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class OnUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive( Context context,  Intent intent) {
        Log.d("OnUpgradeReceiver", "onReceive " + intent.getAction() + ",pid: " + android.os.Process.myPid());
        if(AchievementUtils.shouldAlive(context)) {
            AchievementUtils.startCounting(context);
        }
    }
}
