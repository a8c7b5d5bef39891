/*
 * Supports the Google Drive sync feature in three ways: a cached check that Google Play services
 * is available, copying a downloaded stream into the sync download file, and building a Drive
 * client for a chosen account.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import steptracker.stepcounter.pedometer.utils.Analytics;

public class GoogleDriveUtils {

    /**
     * -1 means unchecked, 1 means available, and 0 means unavailable or that the check failed.
     */
    private static int driveAvailable = -1;
    // 可否使用Google Drive功能
    public static boolean canUseGoogleDrive(Context context) {
        if (driveAvailable == -1) {
            // Set to 0 before the check, so a thrown exception leaves a final "unavailable"
            // answer; the check and its analytics event run only once per process.
            driveAvailable = 0;
            try {
                // 0 表示 Google Play 服务可用
                int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                String status;
                if (statusCode == 0) {
                    driveAvailable = 1;
                    status = "可用";
                } else {
                    status = "不可用";
                }

                Analytics.logEventSample1WithValue(context, "Google drive检测", status, "", null);
            } catch (Throwable t) {
                Analytics.logException(context, "canUseGoogleDrive", t, false);
            }
        }

        return driveAvailable == 1;
    }

    public static String writeStreamToFile(Context context, InputStream in) {
        FileOutputStream out = null;
        // Replaces any file at the sync download path and copies the stream into it in 8 KB
        // chunks. Returns the path, or an empty string on IOException; both streams are closed on
        // every path, including the caller's input stream.
        String downPath = SyncHelper.getSyncDownPath(context);

        try {
            File file = new File(downPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(downPath);

            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf,0,len);
            }
        } catch (IOException e) {
            downPath = "";
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return downPath;
    }

    public static Drive createDriveService(GoogleAccountCredential driveClient, Context context, String accountName){
        // The account is set on the credential before the client is built, so the built client
        // uses that account.
        driveClient.setSelectedAccountName(accountName);
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory.getDefaultInstance(), driveClient).setApplicationName("StepTracker2").build();
    }
}
