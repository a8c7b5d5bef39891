/*
 * Runs one Google Drive sync pass each time the service is created: download the newest app-data
 * backup, merge it with local data, upload the merged file when the merge reports additions, then
 * stop. Each stage does its network or file work on a new thread and posts a message to
 * messageHandler, whose main-thread handler starts the next stage, so the chain runs
 * downloadFromDrive, mergeWithDrive, uploadBackup, then msgSyncDone. The last sync time stored
 * through AchievementUtils records the outcome (the current time on success, -1 on failure) and
 * decides which local broadcast msgSyncDone sends. The merged data kept in activeSession is handed
 * on in onDestroy.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.util.Arrays;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.CrashLogger;
import steptracker.stepcounter.pedometer.utils.CrashReporter;
import steptracker.stepcounter.pedometer.utils.FileUtils;
import steptracker.stepcounter.pedometer.utils.NetworkUtils;

import unnamed.DebugFlags;
import unnamed.DriveSignInHandler;
import unnamed.GoogleDriveUtils;
import unnamed.BackupData;
import unnamed.SyncHelper;

public class DriveSyncService extends Service {
    /**
     * Cached by ensureCredential and read directly by the later Drive calls in the same pass.
     */
    private GoogleAccountCredential credential;
    /**
     * Message codes for messageHandler. Worker threads report through them because Toasts and the
     * next stage have to run on the handler's thread.
     */
    private final int msgSyncDone = 0;
    private final int msgMergeSuccess = 1;
    private final int msgMergeFailed = 2;
    private final int msgDownloadSuccess = 3;
    private final int msgDownloadFailed = 4;
    private final int msgNoRemoteFile = 5;
    private final int msgUploadStart = 6;
    private final int msgUploadSuccess = 7;
    private final int msgUploadFailed = 8;
    private final int msgStartMerge = 9;
    private final int msgStartUpload = 10;
    private final int msgNoUploadNeeded = 11;
    /**
     * Set from DebugFlags.enabled in onCreate. Progress Toasts are sent only when it is true; the
     * stage-switching messages are sent either way.
     */
    private boolean notifyUser = false;

    public DriveSyncService() {
    }

    @Override
    public void onCreate() {
        Analytics.updateForegroundCounts(false, true);
        super.onCreate();
        notifyUser = DebugFlags.enabled;

        // Stays true for the service's lifetime and is reset to false in onDestroy.
        AchievementUtils.initialized = true;
        AchievementUtils.requestServiceUpdate(this);

        // Loaded before downloadFromDrive starts, because every stage skips Drive work while
        // accountName is empty.
        accountName = AchievementUtils.getGoogleDriveAccount(this);
        downloadFromDrive();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AchievementUtils.initialized = false;
        // activeSession holds the merged data from this pass, or null if the merge failed or never
        // ran.
        AchievementUtils.refreshFromDailyData(this, activeSession);
        Analytics.updateForegroundCounts(false, false);
    }

    private  GoogleAccountCredential ensureCredential(){
        // Reuses or rebuilds the credential through DriveSignInHandler and stores it, so later
        // calls in the same pass can read the field.
        GoogleAccountCredential result = DriveSignInHandler.ensureDriveClient(this, credential);
        credential = result;
        return result;
    }

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the service, the
     * main thread; Toasts and stage starts run there.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage( Message msg) {
            String alert = "";
            switch (msg.what){
                // The final step of every pass, whether it succeeded or failed.
                case msgSyncDone:
                    CrashReporter.getInstance().logMessage(DriveSyncService.this, "AutoBackup stop");
                    Intent broadcastIntent = null;
                    long lastSyncTime = AchievementUtils.getLastSyncTime(DriveSyncService.this);
                    // A positive time sends the success broadcast with source 14, and a negative
                    // one sends the error broadcast with source 15; 0 sends nothing. For example,
                    // a failed download stores -1, which leads to the error broadcast.
                    if (lastSyncTime > 0L) {
                        broadcastIntent = new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
                        broadcastIntent.putExtra("source", 14);
                    } else if (lastSyncTime < 0L) {
                        broadcastIntent = new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                        broadcastIntent.putExtra("source", 15);
                    }
                    if (broadcastIntent != null) {
                        LocalBroadcastManager.getInstance(DriveSyncService.this).sendBroadcast(broadcastIntent);
                    }
                    // Ends the pass; the resulting onDestroy hands activeSession on.
                    stopSelf();
                    return;
                case msgMergeSuccess:
                    alert = "合并成功";
                    break;
                case msgMergeFailed:
                    alert = "合并失败";
                    break;
                case msgDownloadSuccess:
                    alert = "从googledrive下载数据成功";
                    break;
                case msgDownloadFailed:
                    alert = "从googledrive下载数据失败";
                    break;
                case msgNoRemoteFile:
                    alert = "googledrive无文件";
                    break;
                case msgUploadStart:
                    alert = "开始上传自动备份至googledrive";
                    break;
                case msgUploadSuccess:
                    alert = "自动备份上传至googledrive成功";
                    break;
                case msgUploadFailed:
                    alert = "自动备份上传至googledrive失败";
                    break;
                case msgStartMerge:
                    // Stage changes return early, so no Toast is shown for them.
                    mergeWithDrive();
                    return;
                case msgStartUpload:
                    uploadBackup();
                    return;
                case msgNoUploadNeeded:
                    alert = "无需上传";
                    break;
                default:
                    return;
            }
            Toast.makeText(DriveSyncService.this, alert, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The lock covers only the Toast and the thread start; the merge runs on the new thread
     * outside it.
     */
    private synchronized void mergeWithDrive() {
        if(notifyUser) {
            Toast.makeText(DriveSyncService.this, "开始自动合并", Toast.LENGTH_SHORT).show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                String syncSource = SyncHelper.getSyncFilePath(DriveSyncService.this);
                File sourceFile = new File(syncSource);
                if (sourceFile.exists()) {
                    // Removes any leftover merged file, so the exists check below only sees output
                    // written in this pass.
                    sourceFile.delete();
                }
                // The downloaded backup is merged with all local data. In the result, added drives
                // needSync (upload to Drive) and modified drives needUpdate (write back locally),
                // as the failure log below also reflects.
                SyncHelper.MergeResult mergeResult = SyncHelper.mergeData(
                        BackupData.parseFile(DriveSyncService.this, SyncHelper.getSyncDownPath(DriveSyncService.this)),
                        BackupData.loadAll(DriveSyncService.this));
                boolean needSync = mergeResult.added;
                boolean needUpdate = mergeResult.modified;
                // Kept before success is known; it is set back to null on failure.
                activeSession = mergeResult.merged;
                if (needSync || needUpdate) {
                    // The merged file is written only when something changed, so an unchanged
                    // merge leaves no file and counts as success.
                    mergeResult.merged.saveToFile(DriveSyncService.this, syncSource);
                }
                File file = new File(syncSource);
                boolean success = true;
                if (file.exists()) {
                    if (needUpdate) {
                        // Applies the merged file to local data. On failure, sync.touch is removed
                        // and the merged file is copied to the crash directory as sync.log.
                        boolean updateSuccess = BackupData.mergeFile(DriveSyncService.this, syncSource);
                        if (!updateSuccess) {
                            success = false;
                            //copy sync fail file
                            String backupDir = CrashLogger.getCrashDir(DriveSyncService.this);
                            File filterFile = new File(backupDir, "/sync.touch");
                            if (filterFile.exists()) {
                                filterFile.delete();
                            }
                            File destFile = new File(backupDir + "/sync.log");
                            FileUtils.copyFileAsync(file, destFile);
                        } else {
                            if(notifyUser) {
                                messageHandler.sendEmptyMessage(msgMergeSuccess);
                            }
                        }
                    }
                } else if (needSync || needUpdate) {
                    // A change was found but no merged file exists, so the pass fails.
                    success = false;
                }

                //删除下载的数据
                File downloadFile = new File(SyncHelper.getSyncDownPath(DriveSyncService.this));
                // The downloaded copy is deleted whatever the outcome.
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }

                // upload
                if (success && needSync) {
                    // uploadBackup sends msgSyncDone itself, so it is not sent on this path.
                    messageHandler.sendEmptyMessage(msgStartUpload);
                } else {
                    // With nothing to upload, stamping the time now makes msgSyncDone send the
                    // success broadcast.
                    if (success) {
                        if(notifyUser) {
                            messageHandler.sendEmptyMessage(msgNoUploadNeeded);
                        }

                        // update last upload time
                        AchievementUtils.setLastSyncTime(DriveSyncService.this, System.currentTimeMillis());
                    } else {
                        if(notifyUser) {
                            messageHandler.sendEmptyMessage(msgMergeFailed);
                        }
                        Analytics.logEventSample10(DriveSyncService.this, "googledrive", "合并数据",
                                "合并失败" + (needUpdate?"本地需要更新":"") + ", " +
                                 (needSync?"drive需要更新":""), null);
                        // -1 leads to the error broadcast, and clearing activeSession means
                        // onDestroy receives null.
                        AchievementUtils.setLastSyncTime(DriveSyncService.this, -1L);
                        activeSession = null;
                    }
                    messageHandler.sendEmptyMessage(msgSyncDone);
                }
            }
        }).start();
    }

    /**
     * Same lock scope as mergeWithDrive: only the thread start is guarded.
     */
    private synchronized void uploadBackup() {
        if(notifyUser) {
            Toast.makeText(DriveSyncService.this, "开始上传自动备份至googledrive", Toast.LENGTH_SHORT).show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = true;
                    // If the network, Drive or account check fails, the Drive block is skipped,
                    // success stays true and the sync time is stamped as now.
                    if (NetworkUtils.isNetworkAvailable(DriveSyncService.this) &&
                            GoogleDriveUtils.canUseGoogleDrive(DriveSyncService.this) &&
                            !accountName.equals("")) {
                        try {
                            //get
                            Drive driveService = GoogleDriveUtils.createDriveService(ensureCredential(), DriveSyncService.this, accountName);
                            Drive.Files.List request = driveService.files().list();
                            // Limits the listing to the app-data folder.
                            request.setQ("'appdata' in parents");
                            boolean failToLoad = false;
                            String fileId = "";
                            // Pages through every result. The break leaves only the for loop, so a
                            // described file on a later page replaces fileId.
                            do {
                                FileList fileList = request.execute();
                                if (fileList != null) {
                                    for (com.google.api.services.drive.model.File f : fileList.getItems()) {
                                        // A file counts as the backup when it has a description,
                                        // which the insert branch below always sets.
                                        if (f.getDescription() != null) {
                                            fileId = f.getId();
                                            break;
                                        }
                                    }
                                    request.setPageToken(fileList.getNextPageToken());
                                } else {
                                    // A null page ends paging and fails the upload.
                                    failToLoad = true;
                                    break;
                                }
                            } while (request.getPageToken() != null && request.getPageToken().length() > 0);

                            if (!failToLoad) {
                                File file = new File(SyncHelper.getSyncFilePath(DriveSyncService.this));
                                FileContent mediaContent = new FileContent("*/*", file);
                                // With no described file, a new one is created; otherwise its
                                // metadata is fetched and its content replaced.
                                if(fileId.equals("")) {
                                    // new
                                    com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                                    body.setTitle("GoogleDrive.StepTracker");
                                    // The non-null description is what the lookup above matches,
                                    // so the next upload updates this file instead of adding
                                    // another.
                                    body.setDescription(Build.MODEL + ",OS v" + Build.VERSION.RELEASE);
                                    body.setParents(Arrays.asList(new ParentReference().setId("appdata")));
                                    body.setMimeType("*/*");
                                    // Reads the credential field set by ensureCredential earlier
                                    // in this run, and takes the account from stored settings.
                                    com.google.api.services.drive.model.File resultFile = GoogleDriveUtils.createDriveService(credential, DriveSyncService.this,AchievementUtils.getGoogleDriveAccount(DriveSyncService.this))
                                            .files().insert(body, mediaContent).execute();
                                    success = resultFile != null;
                                    if(success) {
                                        Analytics.logEventSample10(DriveSyncService.this, "googledrive", "上传文件", "新文件成功", null);
                                    }else{
                                        Analytics.logEventSample10(DriveSyncService.this, "googledrive", "上传文件", "新文件失败", null);
                                    }
                                    if(notifyUser) {
                                        if (success) {
                                            messageHandler.sendEmptyMessage(msgUploadSuccess);
                                        } else {
                                            messageHandler.sendEmptyMessage(msgUploadFailed);
                                        }
                                    }
                                }else{
                                    // update
                                    com.google.api.services.drive.model.File fileData = GoogleDriveUtils.createDriveService(credential, DriveSyncService.this, accountName)
                                                .files().get(fileId).execute();
                                    // Missing metadata fails the upload without attempting the
                                    // update.
                                    if(fileData == null) {
                                        Analytics.logEventSample10(DriveSyncService.this, "googledrive", "上传文件", "获取文件id失败", null);
                                        if(notifyUser) {
                                            messageHandler.sendEmptyMessage(msgUploadFailed);
                                        }
                                        success= false;
                                    }else {
                                        com.google.api.services.drive.model.File resultFile = GoogleDriveUtils.createDriveService(credential, DriveSyncService.this, accountName)
                                                .files().update(fileId, fileData, mediaContent).execute();
                                        success = resultFile != null;
                                        if(success) {
                                            Analytics.logEventSample10(DriveSyncService.this, "googledrive", "上传文件", "更新文件成功", null);
                                        }else{
                                            Analytics.logEventSample10(DriveSyncService.this, "googledrive", "上传文件", "更新文件失败", null);
                                        }
                                        if(notifyUser) {
                                            if (success) {
                                                messageHandler.sendEmptyMessage(msgUploadSuccess);
                                            } else {
                                                messageHandler.sendEmptyMessage(msgUploadFailed);
                                            }
                                        }
                                    }
                                }
                            }else{
                                Analytics.logEventSample10(DriveSyncService.this, "googledrive", "上传文件", "获取文件列表失败", null);
                                if(notifyUser) {
                                    messageHandler.sendEmptyMessage(msgUploadFailed);
                                }
                                success = false;
                            }
                        } catch (GoogleAuthIOException authFailure) {
                            // An auth failure forces a fresh login and clears the stored account,
                            // so later passes skip Drive until an account is stored again.
                            success = false;
                            Analytics.logEventSample10(DriveSyncService.this, "googledrive","上传文件",  "认证失败", null);
                            if(notifyUser) {
                                messageHandler.sendEmptyMessage(msgUploadFailed);
                            }

                            AchievementUtils.putBooleanPrefSafe(DriveSyncService.this, "key_google_force_login", true);
                            AchievementUtils.setGoogleDriveAccount(DriveSyncService.this,  "");
                            accountName = "";
                            CrashReporter.getInstance().logException(DriveSyncService.this, authFailure);
                        }
                    }

                    // The merged file is removed after any upload attempt.
                    File cacheFile = new File(SyncHelper.getSyncFilePath(DriveSyncService.this));
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }

                    if (success){
                        // update last upload time
                        AchievementUtils.setLastSyncTime(DriveSyncService.this, System.currentTimeMillis());
                    }else{
                        AchievementUtils.setLastSyncTime(DriveSyncService.this, -1L);
                    }
                    messageHandler.sendEmptyMessage(msgSyncDone);
                } catch (Throwable e){
                    // Any other error still records failure and ends the pass, so the service
                    // stops.
                    AchievementUtils.setLastSyncTime(DriveSyncService.this, -1L);
                    CrashReporter.getInstance().logException(DriveSyncService.this, e);
                    messageHandler.sendEmptyMessage(msgSyncDone);
                }
            }
        }).start();
    }

    @Override
    public IBinder onBind( Intent intent) {
        // Returns null: the service offers no binding interface.
        return null;
    }

    /**
     * Written on the merge thread and read in onDestroy; null when the merge failed or did not
     * run.
     */
    private BackupData activeSession;
    /**
     * First stage, called from onCreate: finds the most recently modified app-data file, downloads
     * it and, on success, posts msgStartMerge.
     */
    public void downloadFromDrive() {
        if(notifyUser) {
            Toast.makeText(DriveSyncService.this, "开始自动备份 ", Toast.LENGTH_SHORT).show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = true;
                    // If any check fails, nothing is downloaded but success stays true, so the
                    // merge still runs against whatever is at the download path.
                    if(NetworkUtils.isNetworkAvailable(DriveSyncService.this) &&
                                 GoogleDriveUtils.canUseGoogleDrive(DriveSyncService.this) &&
                            !accountName.equals("")){
                        try {
                            //get all
                            Drive driveService = GoogleDriveUtils.createDriveService(ensureCredential(), DriveSyncService.this, accountName);
                            Drive.Files.List request = driveService.files().list();
                            request.setQ("'appdata' in parents");
                            boolean failToLoad = false;
                            // Across all pages, keeps the file with the largest
                            // getModifiedDate().getValue() value.
                            com.google.api.services.drive.model.File recent = null;
                            do {
                                FileList fileList = request.execute();
                                if (fileList != null) {
                                    //find latest
                                    for (com.google.api.services.drive.model.File f : fileList.getItems()) {
                                        // The first item seeds the comparison; comparing it with
                                        // itself leaves it in place.
                                        if(recent == null){
                                            recent = f;
                                        }
                                        if(recent.getModifiedDate().getValue() < f.getModifiedDate().getValue()){
                                            recent = f;
                                        }
                                    }
                                    request.setPageToken(fileList.getNextPageToken());
                                }else{
                                    failToLoad = true;
                                    break;
                                }
                            }while (request.getPageToken() != null && request.getPageToken().length() > 0);

                            //download
                            if (recent != null) {
                                // Downloads the file body through the Drive service's authorised
                                // request factory, using the file's download URL.
                                HttpResponse resp = GoogleDriveUtils.createDriveService(ensureCredential(), DriveSyncService.this, accountName)
                                        .getRequestFactory().buildGetRequest(new GenericUrl(recent.getDownloadUrl()))
                                        .execute();
                                File downloadFile = new File(GoogleDriveUtils.writeStreamToFile(DriveSyncService.this, resp.getContent()));
                                // An empty written file counts as a failed download.
                                if (downloadFile.length() > 0) {
                                    if(notifyUser) {
                                        messageHandler.sendEmptyMessage(msgDownloadSuccess);
                                    }
                                } else {
                                    Analytics.logEventSample10(DriveSyncService.this, "googledrive", "下载文件", "下载失败", null);
                                    if(notifyUser) {
                                        messageHandler.sendEmptyMessage(msgDownloadFailed);
                                    }
                                    success = false;
                                }
                            } else if (!failToLoad) {
                                // Listing worked but the app-data folder is empty: success stays
                                // true and the merge still runs.
                                if(notifyUser) {
                                    messageHandler.sendEmptyMessage(msgNoRemoteFile);
                                }
                            } else {
                                Analytics.logEventSample10(DriveSyncService.this, "googledrive", "下载文件", "获取文件列表失败", null);
                                if(notifyUser) {
                                    messageHandler.sendEmptyMessage(msgDownloadFailed);
                                }
                                success = false;
                            }
                        }catch (GoogleAuthIOException authFailure) {
                            Analytics.logEventSample10(DriveSyncService.this, "googledrive", "下载文件",  "认证失败", null);
                            if(notifyUser) {
                                messageHandler.sendEmptyMessage(msgDownloadFailed);
                            }
                            AchievementUtils.putBooleanPrefSafe(DriveSyncService.this, "key_google_force_login", true);
                            AchievementUtils.setGoogleDriveAccount(DriveSyncService.this,  "");
                            accountName = "";
                            CrashReporter.getInstance().logException(DriveSyncService.this, authFailure);
                            success = false;
                        }
                    }


                    // Only success moves on to the merge; failure stores -1 and ends the pass.
                    if(success){
                        messageHandler.sendEmptyMessage(msgStartMerge);
                    }else{
                        AchievementUtils.setLastSyncTime(DriveSyncService.this,  -1L);
                        messageHandler.sendEmptyMessage(msgSyncDone);
                    }
                } catch (Throwable e){
                    AchievementUtils.setLastSyncTime(DriveSyncService.this,  -1L);
                    CrashReporter.getInstance().logException(DriveSyncService.this, e);
                    messageHandler.sendEmptyMessage(msgSyncDone);
                }
            }
        }).start();
    }

    /**
     * Initialised at construction, before onCreate replaces it with the stored account; cleared on
     * auth failure.
     */
    private String accountName = "";
}
