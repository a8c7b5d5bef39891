/*
 * Runs Google sign-in for Drive app-data access on behalf of an activity and reports outcomes
 * through Handler messages and local broadcasts. startSignIn first secures the GET_ACCOUNTS
 * permission, then either opens an account chooser when no account is stored or tries a silent
 * sign-in. Permission results, activity results and onComplete either loop back into startSignIn
 * or post a msgResult message. handleMessage then saves the account and starts DriveSyncService,
 * launches the interactive sign-in, or broadcasts an error or success. The host activity has to
 * forward its permission and activity results here.
 */
package unnamed;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.service.DriveSyncService;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CrashReporter;
import steptracker.stepcounter.pedometer.widgets.DrivePermissionDialog;

public class DriveSignInHandler extends Handler implements OnCompleteListener<GoogleSignInAccount> {
  /**
   * Held weakly so the handler does not keep a finished activity alive; startSignIn,
   * updateSettingsUi and handleMessage return early once it is cleared.
   */
  private final WeakReference<Activity> activityRef;
  /**
   * The request codes match the checks in onActivityResult and onPermissionResult. The msg values
   * go in what, and the arg values go in arg1 of a msgResult message.
   */
  private final int requestAuthorize = 205;
  private final int requestSignIn = 207;
  private final int requestPermission = 208;
  private final int msgResult = 100;
  private final int msgSuccess = 101;
  private final int argSynced = 1;
  private final int argLaunchSignIn = 3;
  private final int argNoAccount = 5;
  private final int argFailed = 7;
  private GoogleAccountCredential driveClient;
  private String accountName = "";
  /**
   * Null when no asynchronous silent sign-in is waiting; otherwise it records whether a success
   * message should follow. handleMessage clears it when it dismisses the progress dialog.
   */
  private Boolean pendingSuccess = null;
  /**
   * Set while the account chooser is open and reset in onActivityResult, so a second startSignIn
   * does not open it again.
   */
  private boolean signInPending = false;
  /**
   * Set while the permission dialog is open and reset in onPermissionResult, so the request is not
   * repeated.
   */
  private boolean permissionRequested = false;
  private ProgressDialog progressDialog;
  public DriveSignInHandler(Activity activity) {
    activityRef = new WeakReference<Activity>(activity);
    accountName = AchievementUtils.getGoogleDriveAccount(activity);
  }
  public static GoogleAccountCredential ensureDriveClient(Context context,
                                              GoogleAccountCredential driveClient) {
    // A new credential is built only when none is passed in; otherwise the caller's instance is
    // returned unchanged.
    if (driveClient == null) {
      ArrayList<String> scopes = new ArrayList<String>();
      scopes.add("https://www.googleapis.com/auth/drive.appdata");
      driveClient = GoogleAccountCredential.usingOAuth2(context, scopes);
    }
    return driveClient;
  }
  private GoogleSignInClient buildSignInClient(String account) {
    GoogleSignInOptions.Builder build = new GoogleSignInOptions
        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestId()
        .requestEmail()
        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"));
    // An empty account leaves the sign-in unbound to a particular account.
    if (!TextUtils.isEmpty(account)) {
      build.setAccountName(account);
    }
    return GoogleSignIn.getClient(activityRef.get(), build.build());
  }
  private static void saveAccountInfo(GoogleSignInAccount account,
                                      Context context) {
    String s = account.getId();
    // Each profile field is written only when it differs from the stored preference; a missing
    // photo is compared and stored as null.
    if (!AchievementUtils.getStringPref(context, "key_google_user_id").equals(s))
      AchievementUtils.setStringPrefSafe(context, "key_google_user_id", s);
    s = account.getDisplayName();
    if (!AchievementUtils.getStringPref(context, "key_google_display_name").equals(s))
      AchievementUtils.setStringPrefSafe(context, "key_google_display_name", s);
    s = null;
    Uri uri = account.getPhotoUrl();
    if (uri != null) s = uri.toString();
    if (!AchievementUtils.getStringPref(context, "key_google_profile_image").equals(s))
      AchievementUtils.setStringPrefSafe(context, "key_google_profile_image", s);
  }
  private GoogleAccountCredential getDriveClient() {
    driveClient = ensureDriveClient(activityRef.get(), driveClient);
    return driveClient;
  }
  private void updateSettingsUi(boolean needToast) {
    Activity activity = activityRef.get();
    if (activity == null) {
      return;
    }
    // Only a MainActivity host has its flag cleared and receives the settings-list refresh
    // broadcast.
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).pendingFlag = false;
      if (needToast) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
      }
    }
  }
  public void refreshAccountName() {
    accountName = AchievementUtils.getGoogleDriveAccount(activityRef.get());
  }
  public void onPermissionResult(Activity activity, int requestCode,
                                 String[] permissions, int[] grantResults) {
    if (requestCode == requestPermission) {
      permissionRequested = false;
      // On grant, sign-in is retried without a success broadcast. On denial, the dialog variant
      // depends on whether the system would still show a rationale; after a denial, false usually
      // means the user chose not to be asked again.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startSignIn(false);
      } else {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS)) {
          new DrivePermissionDialog(activity, true).show();
        } else {
          new DrivePermissionDialog(activity, false).show();
        }
        updateSettingsUi(true);
      }
    }
  }
  @Override
  public void onComplete(Task<GoogleSignInAccount> task) {
    try {
      GoogleSignInAccount account =
          task.getResult(ApiException.class);
      saveAccountInfo(account, activityRef.get());
      Message message = Message.obtain();
      message.what = msgResult;
      message.arg1 = argSynced;
      sendMessage(message);
      // pendingSuccess is read here, before handleMessage clears it, so the success message is
      // queued behind the result message.
      if (pendingSuccess != null && pendingSuccess) {
        sendEmptyMessage(msgSuccess);
      }
    } catch (ApiException exception) {
      int code = exception.getStatusCode();
      // status codes that need an interactive sign-in
      if (code == 4 || code == 6) {
        Message message = Message.obtain();
        message.what = msgResult;
        message.arg1 = argLaunchSignIn;
        message.obj = buildSignInClient(accountName).getSignInIntent();
        sendMessage(message);
      } else {
        Message message = Message.obtain();
        message.what = msgResult;
        // Code 7 is reported as argNoAccount without logging; every other code is logged and
        // reported as argFailed.
        if (code == 7) {
          message.arg1 = argNoAccount;
        } else {
          message.arg1 = argFailed;
          CrashReporter.getInstance().logException(activityRef.get(), exception);
        }
        sendMessage(message);
      }
    } catch (Exception e) {
      Message message = Message.obtain();
      message.what = msgResult;
      message.arg1 = argFailed;
      CrashReporter.getInstance().logException(activityRef.get(), e);
      sendMessage(message);
    }
  }
  /**
   * showSuccess decides whether a success broadcast follows a completed sign-in.
   */
  public void startSignIn(boolean showSuccess) {
    Activity activity = activityRef.get();
    if (activity == null) {
      return;
    }
    if (ActivityCompat
        .checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS)
        != PackageManager.PERMISSION_GRANTED) {
      // The permission result returns through onPermissionResult, which calls back here on grant;
      // until then this call does nothing more.
      if (!permissionRequested) {
        permissionRequested = true;
        try {
          ActivityCompat.requestPermissions(activity, new String[]
              {Manifest.permission.GET_ACCOUNTS}, requestPermission);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return;
    }
    if (accountName.equals("") == false) {
      // A stored name is kept only if the credential resolves it to an account on the device;
      // otherwise the flow falls through to the chooser.
      if (getDriveClient().setSelectedAccountName(accountName).getSelectedAccount() == null) {
        accountName = "";
      }
    }
    if (accountName.equals("")) {
      if (!signInPending) {
        signInPending = true;
        try {
          // The chosen account comes back through onActivityResult under requestAuthorize.
          activity.startActivityForResult(getDriveClient()
              .newChooseAccountIntent(), requestAuthorize);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      try {
        Task<GoogleSignInAccount> task = buildSignInClient(accountName).silentSignIn();
        // A silent sign-in that finishes at once is handled inline; otherwise a progress dialog is
        // shown and onComplete takes over.
        if (task.isSuccessful()) {
          GoogleSignInAccount account = task.getResult();
          saveAccountInfo(account, activity);
          Message message = Message.obtain();
          message.what = msgResult;
          Set<Scope> scopes = account.getGrantedScopes();
          // A force-login preference or a missing Drive scope leads to an interactive sign-in, and
          // the preference is reset so it forces only one login.
          if (!AchievementUtils.isBooleanPrefTrue(activity, "key_google_force_login") &&
              scopes.contains(new Scope("https://www.googleapis.com/auth/drive.appdata"))) {
            message.arg1 = argSynced;
            if (showSuccess) {
              sendEmptyMessage(msgSuccess);
            }
          } else {
            AchievementUtils.putBooleanPrefSafe(activity, "key_google_force_login", false);
            message.arg1 = argLaunchSignIn;
            message.obj = buildSignInClient(accountName).getSignInIntent();
          }
          sendMessage(message);
        } else {
          progressDialog = new ProgressDialog(activity);
          progressDialog.setMessage(activity.getString(R.string.drive_loading) + "...");
          progressDialog.show();
          pendingSuccess = showSuccess;
          task.addOnCompleteListener(this);
        }
      } catch (Exception e) {
        Message message = Message.obtain();
        message.what = msgResult;
        message.arg1 = argFailed;
        message.obj = "other";
        sendMessage(message);
        CrashReporter.getInstance().logException(activityRef.get(), e);
      }
    }
  }
  /**
   * Returns true when the request code belongs to this handler, so the caller can skip its own
   * handling.
   */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    boolean sync = false;
    if (requestCode == requestAuthorize) {
      signInPending = false;
      // A non-empty chosen name restarts sign-in with a success broadcast; a cancel or an empty
      // name only refreshes the settings UI.
      if (resultCode == Activity.RESULT_OK && data != null) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
          if (name != null && !name.equals("")) {
            accountName = name;
            startSignIn(true);
            sync = true;
          }
        }
      }
      if (!sync) {
        updateSettingsUi(true);
      }
      return true;
    } else if (requestCode == requestSignIn) {
      try {
        Task<GoogleSignInAccount> task =
            GoogleSignIn.getSignedInAccountFromIntent(data);
        GoogleSignInAccount account =
            task.getResult(ApiException.class);
        accountName = account.getEmail();
        if (accountName != null && !accountName.equals("")) {
          AchievementUtils.setGoogleDriveAccount(activityRef.get(), accountName);
        }
        startSignIn(true);
      } catch (Throwable throwable) {
        accountName = "";
        updateSettingsUi(true);
      }
      return true;
    }
    return false;
  }
  @Override
  public void handleMessage(Message message) {
    // Messages that arrive after the activity is gone are dropped.
    Activity activity = activityRef.get();
    if (activity == null) {
      return;
    }
    if (message.what == msgResult) {
      // Every result closes the progress dialog and cancels any pending success. Dismissing can
      // throw IllegalArgumentException once the dialog's window is gone, so it is caught and
      // logged.
      if (progressDialog != null && progressDialog.isShowing()) {
        pendingSuccess = null;
        try {
          progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
          CrashReporter.getInstance().logException(activity, e);
        }
      }
      switch (message.arg1) {
        case argSynced:
          // The account is saved and sync started only for a non-empty name; the settings UI is
          // refreshed either way.
          if (!accountName.equals("")) {
            AchievementUtils.setGoogleDriveAccount(activity, accountName);
            activity.startService(new Intent(activity, DriveSyncService.class));
          }
          updateSettingsUi(false);
          break;
        case argLaunchSignIn:
          try {
            // The sign-in screen opens without a transition. If no activity can handle the intent,
            // the error broadcast carries source 13.
            activity.startActivityForResult((Intent) message.obj,
                requestSignIn);
            activity.overridePendingTransition(0, 0);
          } catch (ActivityNotFoundException e) {
            updateSettingsUi(false);
            Intent intent = new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
            intent.putExtra("source", 13);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
          }
          break;
        case argNoAccount:
          accountName = "";
          updateSettingsUi(false);
          Intent intent = new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
          // Each outcome broadcasts its own source value (10 success, 11, 12 and 13 for the error
          // cases) so receivers can tell them apart.
          intent.putExtra("source", 11);
          LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
          break;
        case argFailed:
          accountName = "";
          updateSettingsUi(false);
          intent = new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
          intent.putExtra("source", 12);
          LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
          break;
      }
    } else if (message.what == msgSuccess) {
      Intent intent = new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
      intent.putExtra("source", 10);
      LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
  }
}
