/*
 * Turns a fired scheduled job back into a reminder broadcast. onStartJob subtracts
 * ReminderUtils.jobIdBase from the job id to recover the reminder type, then builds and sends the
 * matching intent.
 */
package steptracker.stepcounter.pedometer.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.ReminderUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CheckJobService extends JobService {
    public CheckJobService() {
    }

    @Override
    public boolean onStartJob( JobParameters params) {
        Log.d("CheckJobService", "onStartJob");
        Intent intent = ReminderUtils.createReminderIntent(params.getJobId() - ReminderUtils.jobIdBase);
        try {
            sendBroadcast(intent);
        } catch (Exception e) {
            Analytics.logException(this, "OnStartJob", e, false);
        }

        // Returning false tells the system the job finished synchronously; onStopJob's false asks
        // for no retry.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
