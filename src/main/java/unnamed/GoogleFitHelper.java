/*
 * Runs the Google Fit authorization and disconnection flows for an activity, showing a cancelable
 * progress dialog while each one runs. connect and disconnect each build a fresh GoogleApiClient,
 * store it in fitClient and connect it on a background thread. The registered callbacks then
 * record the outcome in the key_google_fit_authed preference, send local broadcasts and show
 * toasts. When authorization needs user consent, the resolution is launched with request code 3,
 * and the host activity must pass its result to onActivityResult, which retries connect.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import steptracker.stepcounter.pedometer.service.GoogleFitService;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;

/**
 * GoogleFit Helper class
 */
public class GoogleFitHelper extends Handler {

    /**
     * Weak so the helper does not keep a destroyed activity reachable; each use rereads it and
     * skips UI work once it has been collected.
     */
    private final WeakReference<Activity> activityRef;
    private ProgressDialog progressDialog;

    /**
     * Client of the flow in progress; the callbacks read this field, so starting a new connect or
     * disconnect replaces the client they see.
     */
    private GoogleApiClient fitClient = null;
    /**
     * Raised at the start of connect and disconnect, and lowered by their completion and failure
     * callbacks.
     */
    public boolean connecting = false;

    public GoogleFitHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    private void connectWithTimeout(final GoogleApiClient client) {
        Thread timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // blockingConnect may not run on the main thread, so it runs on a new thread and
                // waits up to 60 seconds; the outcome arrives through the callbacks registered on
                // the builder.
                client.blockingConnect(60L, TimeUnit.SECONDS);
            }
        });
        timeoutThread.start();
    }

    protected void showLoading() {
        Activity activity = activityRef.get();
        // Dismisses any earlier dialog first, so progressDialog tracks only one dialog.
        dismissLoading();
        if (activity != null) {
            try {
                progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.drive_loading));
                progressDialog.setCancelable(true);
            } catch (Throwable t) {
                Analytics.logException(activity, "Fit-showLoading", t, false);
            }
        }
    }

    // 返回true，表示处理了；3 为 Google Fit 授权的请求码
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3 matches the request code passed to startResolutionForResult in connect's failure
        // listener.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Retries the whole flow, which builds a new client and shows the dialog
                    // again.
                    connect();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    connecting = false;
                }
            } else {
                // 用户拒绝/取消了
                dismissLoading();
                connecting = false;
                Activity activity = activityRef.get();
                if (activity != null){
                    // Broadcasts the settings-list update action so its listeners can refresh
                    // after the refusal.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                }
            }

            return true;
        }

        return false;

    }

    protected void dismissLoading() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // The field is cleared only after a showing dialog is dismissed; a dialog that is
                // no longer showing stays referenced until the next call.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connect() {
        final Activity activity = activityRef.get();
        if (activity == null){
            return;
        }

        connecting = true;
        showLoading();

        // Requests the Sessions and History APIs with activity and body write scopes, which define
        // what the consent screen asks for.
        GoogleApiClient.Builder configBuilder = new GoogleApiClient.Builder(activity);
        configBuilder.addApi(Fitness.SESSIONS_API);
        configBuilder.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
        configBuilder.addApi(Fitness.HISTORY_API);
        configBuilder.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
        configBuilder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
           @Override
           public void onConnectionSuspended(int i) {
               dismissLoading();
               connecting = false;
           }

           @Override
           public void onConnected(Bundle bundle) {
               Activity activity = activityRef.get();
               // The client is disconnected as soon as it connects; this flow only records the
               // grant and leaves further Fit work to GoogleFitService.
               fitClient.disconnect();
               if (activity != null){
                   if (!AchievementUtils.isBooleanPrefTrue(activity,"key_google_fit_authed")){
                       AchievementUtils.putBooleanPrefSafe(activity,"key_google_fit_authed",true);
                   }
                   LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED"));
                   AchievementUtils.startServiceSafe(activity,GoogleFitService.class);
               }
               dismissLoading();
               connecting = false;
           }
       });

        configBuilder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                final Activity activity = activityRef.get();
                // A failure with a resolution needs user consent: the grant flag is cleared, the
                // consent screen is launched, and the early return keeps the dialog and connecting
                // on until onActivityResult runs.
                if (connectionResult.hasResolution()) {
                    showLoading();
                   if (activity != null){
                       AchievementUtils.putBooleanPrefSafe(activity,"key_google_fit_authed",false);
                       try {
                           connectionResult.startResolutionForResult(activity, 3);
                       }catch (IntentSender.SendIntentException e){
                           e.printStackTrace();
                           dismissLoading();
                           connecting = false;
                           LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                       }
                       return;
                    }
                } else {
                    if (activity != null) {
                        Toast.makeText(activity, activity.getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached for failures without a resolution, and for a resolvable failure whose
                // activity is already gone.
                dismissLoading();
                connecting = false;
            }
        });

        // Assigned before connecting because the callbacks read fitClient.
        fitClient = configBuilder.build();

        connectWithTimeout(fitClient);
    }

    public void disconnect() {
        final Activity activity = activityRef.get();
        if (activity == null){
            return;
        }

        connecting = true;
        showLoading();

        GoogleApiClient.Builder configBuilder = new GoogleApiClient.Builder(activity);
        // Only the Config API is added, which is what disableFit uses.
        configBuilder.addApi(Fitness.CONFIG_API);

        configBuilder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnectionSuspended(int i) {
                dismissLoading();
                connecting = false;
            }

            @Override
            public void onConnected(Bundle bundle) {
                try {
                    // If the client is not connected at this point, no request is sent.
                    if (fitClient.isConnected()) {
                        Fitness.ConfigApi.disableFit(fitClient).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                Activity activity = activityRef.get();
                                dismissLoading();

                                if (activity != null) {
                                    // On success the stored grant is cleared, a success toast is
                                    // shown and the settings list is told to refresh; on failure
                                    // only a toast is shown. The client is disconnected in both
                                    // cases.
                                    if (status.isSuccess()) {
                                        if (AchievementUtils.isBooleanPrefTrue(activity, "key_google_fit_authed")) {
                                            AchievementUtils.putBooleanPrefSafe(activity, "key_google_fit_authed", false);
                                        }
                                        Toast.makeText(activity, activity.getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                                    } else {
                                        Toast.makeText(activity, activity.getString(R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                fitClient.disconnect();
                                connecting = false;
                            }
                        });
                    }
                } catch (Exception e) {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        Analytics.logException(activity, "GoogleFitSettingActivity-1", e, false);
                    }
                    dismissLoading();
                    connecting = false;
                }
            }
        });

        configBuilder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Activity activity = null;
                // In this flow a failure with a resolution is treated as already disconnected: the
                // grant flag is cleared and the success toast is shown, without launching the
                // resolution. A null result, or one without a resolution, shows the failure toast.
                if (connectionResult != null && connectionResult.hasResolution()) {
                    activity = activityRef.get();
                    if (activity != null) {
                        if (AchievementUtils.isBooleanPrefTrue(activity, "key_google_fit_authed")) {
                            AchievementUtils.putBooleanPrefSafe(activity, "key_google_fit_authed", false);
                        }
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                        Toast.makeText(activity, activity.getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    activity = activityRef.get();
                    if (activity != null) {
                        Toast.makeText(activity, activity.getString(R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                    }
                }

                dismissLoading();
                connecting = false;
            }
        });

        fitClient = configBuilder.build();

        connectWithTimeout(fitClient);
    }
}
