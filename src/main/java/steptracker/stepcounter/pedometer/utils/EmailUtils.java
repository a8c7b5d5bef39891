/*
 * Builds and launches a feedback email that carries log attachments and a device summary.
 * sendFeedbackEmail gathers the crash, data and sync logs, plus logcat in debug builds, from the
 * crash directory. getAttachmentUri turns each file into a shareable Uri, choosing a FileProvider
 * or file Uri by location, storage permission and API level. The intent is pinned to an installed
 * mail app when one is found, and on ActivityNotFoundException it is retried once with no target
 * package. Failures are reported through Analytics.logException instead of being thrown.
 */
package steptracker.stepcounter.pedometer.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.jiu.bjjbstep.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

import unnamed.DebugFlags;

public class EmailUtils {
    /**
     * Returns null when the file cannot be shared. A file in the cache that exists gets a
     * FileProvider Uri, plus an async copy to the external crash path when permitted. An external
     * file needs permission and must exist, then gets a FileProvider Uri from API 24 and a file
     * Uri below that.
     */
    private static Uri getAttachmentUri(Context context, File file, boolean inCache, boolean hasPermission) {
        context = MyFileProvider.deviceContext(context);
        boolean exists = true;
        boolean fileProvider = false;
        if (inCache) {
            //如果输出到cache文件夹下，需要用fileProvider，否则外部读取不到
            if (!file.exists()) {
                exists = false;
            } else {
                //有存储权限时另复制一份到外部目录
                if (hasPermission) {
                    FileUtils.copyFileAsync(file, new File(CrashLogger.getExternalCrashPath(), file.getName()));
                }
                fileProvider = true;
            }
        } else {
            //如果输出到external文件夹下，7.0以下直接用Uri.fromFile
            if (!hasPermission || !file.exists()) {
                exists = false;
            } else if (Build.VERSION.SDK_INT >= 24) {
                fileProvider = true;
            }
        }

        if (exists) {
            if (fileProvider) {
                return FileProvider.getUriForFile(context, "com.jiu.bjjbstep.fileprovider", file);
            } else {
                return Uri.fromFile(file);
            }
        }
        return null;
    }

    public static void sendFeedbackEmail(Context context, String msg) {
        context = MyFileProvider.deviceContext(context);
        boolean hasPermission = hasStoragePermission(context);
        ArrayList<Uri> imageUris = new ArrayList<>();
        String crashDir = CrashLogger.getCrashDir(context);
        // Whether the logs live under the cache directory decides which Uri rules getAttachmentUri
        // applies.
        boolean inCache = crashDir.startsWith(context.getCacheDir().getAbsolutePath());
        Uri uri = getAttachmentUri(context, new File(crashDir + "/crash.log"), inCache, hasPermission);
        if (uri != null) {
            imageUris.add(uri);
        }
        uri = getAttachmentUri(context, new File(crashDir + "/data.log"), inCache, hasPermission);
        if (uri != null) {
            imageUris.add(uri);
        }

        // The sync log is attached only while no sync.touch marker exists in the crash directory.
        File f = new File(crashDir + "/sync.touch");
        if (!f.exists()) {
            uri = getAttachmentUri(context, new File(crashDir + "/sync.log"), inCache, hasPermission);
            if (uri != null) {
                imageUris.add(uri);
            }
        }

        if (DebugFlags.enabled) {
            File logcat = CrashLogger.exportLogcat(context);
            if (logcat != null) {
                Uri logcatUri = getAttachmentUri(context, logcat, inCache, hasPermission);
                if (logcatUri != null) {
                    imageUris.add(logcatUri);
                }
            }
        }

        // Stays empty if the package info lookup fails, so the body then shows "App " with no
        // version.
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = "v" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Analytics.logException(context, "EmailUtils-1", e, false);
            e.printStackTrace();
        }

        // The body is the user's message, then a localized line, then app version, model, OS
        // release, screen size, density, language and country, and the short time zone name.
        StringBuffer hintBuffer = new StringBuffer();
        hintBuffer.append(msg);
        hintBuffer.append("\n\n");
        hintBuffer.append(context.getString(R.string.feedback_mail_text));
        hintBuffer.append("(App " + version);
        hintBuffer.append(", Model " + Build.MODEL);
        hintBuffer.append(", OS v" + android.os.Build.VERSION.RELEASE);
        hintBuffer.append(", Screen " + context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels);
        hintBuffer.append(", " + context.getResources().getDisplayMetrics().densityDpi + "Dpi");
        Locale locale = context.getResources().getConfiguration().locale;
        hintBuffer.append(", " + locale.getLanguage() + " _ " + locale.getCountry());
        hintBuffer.append(", " + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        hintBuffer.append("):");
        System.out.println(hintBuffer.toString());
        // Tracks which attempt is running, so generic exceptions are logged under the tag of the
        // first or the second try.
        String TAG ="EmailUtils-5";
        try {

            Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
            it.setType("application/octet-stream");
            it.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            it.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_title, context.getString(R.string.app_name)));
            it.putExtra(Intent.EXTRA_TEXT, hintBuffer.toString());
            it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            String emailPkg;
            // Targets a specific mail package when the checker finds one installed; otherwise the
            // system picks any handler.
            if (MailAppChecker.getInstance().isGmailInstalled(context)) {
                emailPkg = "com.google.android.gm";
                it.setPackage(emailPkg);
            } else if (MailAppChecker.getInstance().isEmailAppInstalled(context)) {
                emailPkg = "com.android.email";
                it.setPackage(emailPkg);
            }
            if (Build.VERSION.SDK_INT >= 24) {
                // From API 24 the attachments are content Uris, and the mail app cannot open them
                // without this read grant. The device-storage context is no Activity, so the mail
                // screen needs a new task. setFlags replaces any flags set earlier.
                it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                it.putExtra(Intent.EXTRA_TEXT, hintBuffer.toString());
            }
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            Analytics.logException(context, "EmailUtils-2", e, false);
            TAG = "EmailUtils-4";
            try {
                e.printStackTrace();

                Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
                it.setType("application/octet-stream");
                it.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                it.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_title, context.getString(R.string.app_name)));
                it.putExtra(Intent.EXTRA_TEXT, hintBuffer.toString());
                it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                if (Build.VERSION.SDK_INT >= 24) {
                    it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(it);
            } catch (ActivityNotFoundException e1) {
                Analytics.logException(context, "EmailUtils-3", e1, false);
                e1.printStackTrace();
            } catch (Exception e1) {
                Analytics.logException(context, TAG, e1, false);
            }
        }catch (Exception e){
            Analytics.logException(context, TAG, e, false);
        }
    }

    public static boolean hasStoragePermission(Context context) {
        // The starting value never equals PERMISSION_GRANTED, so a null context yields false.
        int permissionCheck = -100;

        if (context != null) {
            permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

}
