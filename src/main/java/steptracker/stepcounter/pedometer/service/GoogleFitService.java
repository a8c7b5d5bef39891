/*
 * Uploads the locally stored hourly step records to Google Fit as sessions and reports the outcome
 * through a local broadcast. Creating the service checks the network, then builds and connects a
 * GoogleApiClient. A successful connection starts syncData on a worker thread, which walks the day
 * records from the last uploaded hour up to today and inserts one session for each non-empty hour.
 * The worker posts a single outcome code to syncHandler, which broadcasts a status, disconnects
 * the client and stops the service, so each start performs one sync pass. The start of the last
 * uploaded hour is kept in a preference, and the next pass resumes from there.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.jiu.bjjbstep.R;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.NetworkUtils;

import unnamed.DebugFlags;
import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.StepRecord;
import unnamed.UsageTracker;

public class GoogleFitService extends Service {
    /**
     * Null until connectFit builds it; both the handler and the upload thread read it.
     */
    private GoogleApiClient fitClient = null;
    /**
     * Outcome codes the upload thread posts to syncHandler; handling any one of them ends the
     * service.
     */
    private final int MSG_SYNCED = 1, MSG_SYNC_FAILED = 2, MSG_NO_NEW_DATA = 3, MSG_CONNECT_FAILED = 4;
    /**
     * Created on the thread that constructs the service, so messages posted from the upload thread
     * are handled there and broadcasting and stopSelf stay off the worker.
     */
    private Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A success shows a toast only when debug flags are on, then falls through, so it
                // broadcasts 0 exactly like the no-new-data case.
                case MSG_SYNCED:
                    if (DebugFlags.enabled) {
                        Toast.makeText(GoogleFitService.this, getString(R.string.sync_success), Toast.LENGTH_LONG).show();
                    }
                case MSG_NO_NEW_DATA:
                    broadcastSyncStatus(0);
                    break;
                // Both failure codes broadcast -1; they differ only in the analytics event they
                // log.
                case MSG_SYNC_FAILED:
                case MSG_CONNECT_FAILED:
                    if (msg.what == MSG_SYNC_FAILED) {
                        Analytics.logEventWithParams(GoogleFitService.this, "GoogleFitService", "同步失败", "", null);
                    } else if (msg.what == MSG_CONNECT_FAILED) {
                        Analytics.logEventWithParams(GoogleFitService.this, "GoogleFitService", "连接失败", "", null);
                    }
                    broadcastSyncStatus(-1);
                    break;
            }

            // Whatever the outcome, including an unlisted code, the client is disconnected and the
            // service stops.
            if (fitClient != null && fitClient.isConnected()) {
                fitClient.disconnect();
            }
            stopSelf();
        }
    };

    /**
     * Requests the sessions and history APIs with write scopes for activity and body data; every
     * outcome arrives through the callbacks registered below.
     */
    private void connectFit() {
        GoogleApiClient.Builder fitClientBuilder = new GoogleApiClient.Builder(this);
        fitClientBuilder.addApi(Fitness.SESSIONS_API);
        fitClientBuilder.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
        fitClientBuilder.addApi(Fitness.HISTORY_API);
        fitClientBuilder.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
        fitClientBuilder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnectionSuspended(int i) {
                // A suspended connection is treated as a failure and ends the run.
                syncHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
            }

            @Override
            public void onConnected(Bundle bundle) {
                // Only the first connection after the authorized flag was clear sets the flag and
                // announces authorization locally; later connections go straight to syncing.
                if (!AchievementUtils.isBooleanPrefTrue(GoogleFitService.this, "key_google_fit_authed"))
                {
                    AchievementUtils.putBooleanPrefSafe(GoogleFitService.this, "key_google_fit_authed", true);
                    LocalBroadcastManager.getInstance(GoogleFitService.this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED"));
                }

                syncData();
            }
        });
        fitClientBuilder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
               // A failure that offers a resolution clears the authorized flag, so the next
               // successful connection announces authorization again.
               if (connectionResult.hasResolution()) {
                    AchievementUtils.putBooleanPrefSafe(GoogleFitService.this, "key_google_fit_authed", false);
                }
                syncHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
            }
        });

        fitClient = fitClientBuilder.build();
        fitClient.connect();
    }

    /**
     * Status values sent in this file: 0 after a sync or when nothing was new, -1 on failure, 1
     * when no network was available.
     */
    private void broadcastSyncStatus(int result) {
        Intent broadcast = new Intent("com.jiu.bjjbstep.action.SYNC_RESULT");
        broadcast.putExtra("google_fit_sync_status", result);
        LocalBroadcastManager.getInstance(GoogleFitService.this).sendBroadcast(broadcast);

    }
    private void syncData() {
        // Runs on its own thread because each insert blocks in await for up to a minute.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // needUpload records that at least one hour qualified; uploadSuccess becomes true
                // once records are found and turns false at the first rejected insert.
                boolean needUpload = false, uploadSuccess = false;
                int statusCode = 0;
                try {
                    // The client may already be disconnected by the time this thread runs, for
                    // example after a suspension.
                    if (fitClient == null || !fitClient.isConnected()) {
                        Log.d("GoogleFitService", "connect fail");
                        syncHandler.sendEmptyMessage(MSG_SYNC_FAILED);
                        Analytics.logEventWithParams(GoogleFitService.this, "GoogleFit", "同步", "失败-not connected", null);
                        return;
                    }
                    // The stored stamp is the start of the last accepted hour, 0 until one is
                    // accepted; the query covers that stamp's day through today.
                    long uploadStamp = AchievementUtils.getLongPref(GoogleFitService.this, "key_google_fit_stamp", 0L);
                    long uploadDate = TimeUtils.millisToDayKey(uploadStamp);
                    Log.d("GoogleFitService", "init upload to fit from date " + uploadDate);
                    long todayDate = TimeUtils.getTodayKey();
                    // A null result leaves both flags false, which is reported as no new data.
                    UsageTracker[] infos = StepInfoStore.findInRange(GoogleFitService.this, uploadDate, todayDate);
                    if (infos != null) {
                        uploadSuccess = true;
                        for (int i = infos.length - 1; i >= 0; i--) {
                            UsageTracker info = infos[i];
                            // Days with no samples are skipped.
                            if (info == null || info.getSampleCount() == 0) {
                                continue;
                            }
                            long time = TimeUtils.dayKeyToCalendar(info.periodKey).getTimeInMillis();
                            Map<Integer, StepRecord> hoursMap = info.buckets;
                            for (int hour = 0; hour < 24; hour++) {
                                StepRecord step = hoursMap.get(hour);
                                if (step != null && step.steps != 0) {
                                    // The int product stays in range: the largest, for hour 23, is
                                    // 82,800,000 ms, and hour 9 gives time plus 32,400,000.
                                    long startTime = time + hour * 3600 * 1000;
                                    // Hours that start before the stored stamp were uploaded in an
                                    // earlier pass; the hour starting exactly at the stamp still
                                    // qualifies.
                                    if (startTime >= uploadStamp) {
                                        Log.d("GoogleFitService", "try upload date " + info.periodKey + ", hour " + hour);
                                        needUpload = true;

                                        Session.Builder builder = new Session.Builder();
                                        builder.setActivity("walking");
                                        builder.setDescription("Pedometer walking");
                                        builder.setStartTime(startTime, TimeUnit.MILLISECONDS);
                                        builder.setName("Pedometer walking");
                                        // date key followed by the two-digit hour
                                        builder.setIdentifier(String.format(Locale.getDefault(), "%d%02d", info.periodKey, hour));
                                        // The session and its data point both span from the hour
                                        // start to that start plus the recorded duration costMs,
                                        // not a whole hour.
                                        builder.setEndTime(startTime + step.costMs, TimeUnit.MILLISECONDS);

                                        Session session = builder.build();
                                        // A single cumulative step-count data point carries the
                                        // hour's step total.
                                        DataSet dataSet = DataSet.create(new DataSource.Builder()
                                                .setAppPackageName("com.jiu.bjjbstep")
                                                .setDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                                                .setStreamName("Step")
                                                .setType(0)
                                                .build());
                                        DataPoint dataPoint = dataSet.createDataPoint();
                                        dataPoint.setTimestamp(startTime, TimeUnit.MILLISECONDS);
                                        dataPoint.setTimeInterval(startTime, startTime + step.costMs, TimeUnit.MILLISECONDS);
                                        dataPoint.getValue(Field.FIELD_STEPS).setInt(step.steps);
                                        dataSet.add(dataPoint);

                                        SessionInsertRequest.Builder requestBuilder = new SessionInsertRequest.Builder();
                                        requestBuilder.setSession(session).addDataSet(dataSet);
                                        SessionInsertRequest request = requestBuilder.build();
                                        // Blocks this thread; a failed or timed-out insert yields
                                        // a non-success status.
                                        Status status = Fitness.SessionsApi.insertSession(fitClient, request).await(1L, TimeUnit.MINUTES);
                                        if (status.isSuccess()) {
                                            // Advancing the stamp after every accepted hour lets
                                            // an interrupted pass resume after the last hour that
                                            // was stored.
                                            AchievementUtils.putLongPrefSafe(GoogleFitService.this, "key_google_fit_stamp", startTime);
                                            Log.d("GoogleFitService", "upload success");
                                            uploadStamp = startTime;
                                        } else {
                                            Log.d("GoogleFitService", "upload failed " + (statusCode = status.getStatusCode()));
                                            uploadSuccess = false;
                                            // Stops at the first rejected hour so the stamp never
                                            // moves past an hour that was not stored; the day loop
                                            // below exits as well.
                                            break;
                                        }
                                    }
                                }
                            }

                            if (!uploadSuccess) {
                                break;
                            }
                        }
                    }

                    // Outcomes are ranked: nothing qualified, then any failure, then full success.
                    if (!needUpload) {
                        Log.d("GoogleFitService", "no new data");
                        syncHandler.sendEmptyMessage(MSG_NO_NEW_DATA);
                    } else if (!uploadSuccess) {
                        Log.d("GoogleFitService", "data upload fail");
                        syncHandler.sendEmptyMessage(MSG_SYNC_FAILED);
                        Analytics.logEventWithParams(GoogleFitService.this, "GoogleFit", "同步", "失败-status code " + statusCode, null);
                    } else {
                        Log.d("GoogleFitService", "data uploaded");
                        syncHandler.sendEmptyMessage(MSG_SYNCED);
                        Analytics.logEventWithParams(GoogleFitService.this, "GoogleFit", "同步", "成功", null);
                    }
                } catch (Exception e) {
                    // Any exception is reported as a sync failure, so the handler still
                    // disconnects and stops the service.
                    Log.d("GoogleFitService", "upload with exception");
                    e.printStackTrace();
                    Analytics.logException(GoogleFitService.this, "Exception-insertFitnessData", e, false);
                    Analytics.logEventWithParams(GoogleFitService.this, "GoogleFit", "同步", "失败-exception", null);
                    syncHandler.sendEmptyMessage(MSG_SYNC_FAILED);
                }
            }
        }).start();
    }

    public GoogleFitService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Analytics.updateForegroundCounts(false, true);
        super.onCreate();
        // Without a network no connection is attempted: status 1 is broadcast and the service
        // stops at once.
        if (NetworkUtils.isNetworkAvailable(this)) {
            connectFit();
        } else {
            broadcastSyncStatus(1);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics.updateForegroundCounts(false, false);
    }
}
