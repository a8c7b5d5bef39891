/*
 * Launches ACTION_SEND share intents, either to one target package or through the system chooser.
 * For the package that isFB tests, it first uploads the image with FileUploader and shares a web
 * page link built from the returned URL instead of the file. shareToApp is the entry point: it
 * either shares at once or shows a progress dialog, uploads, and on either callback returns to the
 * UI thread through a weak activity reference before calling shareWithPackage. When the target is
 * missing or can't take the intent, shareWithPackage shows a dialog offering the store page
 * (openStorePage), the system chooser (shareFile) or cancel.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obrobex.share_lib.ShareLibRes;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;

public class ShareUtils {
    private static final String share_host = "https://pages.example/share.html";
    /**
     * The language tag is language-country in lower case, so locale en_US gives "en-us" and a
     * locale without a country gives "en-". title and desc are passed through the one-argument
     * URLEncoder.encode ("My pic" becomes "My+pic"), but imageUrl and the package name go into the
     * query unencoded. shareWithPackage passes the subject as the title.
     */
    private static String buildShareUrl(Context context, String imageUrl,
                                        String title, String desc){
        Resources resources = context.getResources();
        Locale locale = resources.getConfiguration().locale;
        String lan = (locale.getLanguage() + "-"
                + locale.getCountry()).toLowerCase();
        String appPackageName = context.getPackageName();
        String url = String.format(share_host + "?imgUrl=%1$s"
                + "&title=%2$s"
                + "&description=%3$s"
                + "&lan="+lan
                + "&pkg="+appPackageName
                , imageUrl,
                URLEncoder.encode(title), URLEncoder.encode(desc));
        Log.e("--result url=", url);
        return url;
    }

    /**
     * mkdirs also creates missing parent directories, and its result is ignored, so a directory
     * that can't be created is skipped without any error. shareWithPackage calls this only for the
     * package that isInstagram tests, just before launching its intent.
     */
    public static void createMediaDirs() {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = sdcard + "/Android/data/com.instagram.android";
        File videos = new File(path + "/files/videos");
        if (!videos.exists()) {
            videos.mkdirs();
        }
        File covers = new File(path + "/files/covers");
        if (!covers.exists()) {
            covers.mkdirs();
        }
        File music = new File(path + "/files/music");
        if (!music.exists()) {
            music.mkdirs();
        }
        File rendered_videos = new File(path + "/files/rendered_videos");
        if (!rendered_videos.exists()) {
            rendered_videos.mkdirs();
        }

        File caches = new File(path + "/caches");
        if (!caches.exists()) {
            caches.mkdirs();
        }
    }

    /**
     * 通过系统选择器分享图片或文本
     *
     * @param activity 目前页面
     * @param path     图片截图路径
     * @param title    选择器的标题
     * @param subject  标题
     * @param text     所要分享的内容
     */
    public static void shareFile(Activity activity, String path, String title, String subject, String text) {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        Uri uri = null;
        File file = new File(path);
        if (file.exists()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(activity, "com.jiu.bjjbstep.fileprovider", file);
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intentShare.setType("image/*");
            intentShare.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intentShare.setType("text/plain");
        }
        intentShare.putExtra(Intent.EXTRA_SUBJECT, subject);
        intentShare.putExtra(Intent.EXTRA_TEXT, text);

        activity.startActivity(Intent.createChooser(intentShare, title));
    }

    /**
     * 分享到不同应用上
     *
     * @param activity    当前的activity
     * @param packageName 所要分享应用的包名
     * @param path        所要分享的图片在SD卡中的路径
     * @param subject     使用几种方式，subject不一定起作用
     * @param text        所要呈现的内容
     */
    public static void shareToApp(final Activity activity, final String packageName, final String path, final String title,
                                  final String subject, final String text) {
        // TextUtils.equals is null-safe, so a null packageName just takes the direct branch.
        boolean isFB = TextUtils.equals(packageName, "com.facebook.katana");
        // The upload thread holds only this weak reference, so it doesn't keep a finished activity
        // alive. Each callback checks it twice: once on the background thread, and again inside
        // the runnable, because the activity can be destroyed before the runnable runs.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        if(isFB){
            // The dialog is shown before the upload starts and dismissed by whichever callback
            // fires. dismiss is wrapped because the dialog's window may already be gone.
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(AppResources2.Strings.drive_loading));
            progressDialog.show();
            FileUploader fileUploader = new FileUploader(path, new FileUploader.UploadCallback() {
                @Override public void onSuccess(final String imageUrl) {
                    Activity activity = activityRef.get();
                    if(activity == null){
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Activity activity = activityRef.get();
                            if(activity == null){
                                return;
                            }
                            if(progressDialog != null && progressDialog.isShowing()){
                                try {
                                    progressDialog.dismiss();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // On success the returned imageUrl is passed on, so shareWithPackage
                            // shares a link. The error path below passes "", which falls back to
                            // sharing the file itself.
                            shareWithPackage(activity, packageName, path, imageUrl, title, subject, text);
                        }
                    });
                }

                @Override public void onError(String message) {
                    Activity activity = activityRef.get();
                    if(activity == null){
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Activity activity = activityRef.get();
                            if(activity == null){
                                return;
                            }
                            if(progressDialog != null && progressDialog.isShowing()){
                                try {
                                    progressDialog.dismiss();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            shareWithPackage(activity, packageName, path, "", title, subject, text);
                        }
                    });
                }
            });
            // Returns at once; the share happens later, from a callback.
            fileUploader.startUpload();
        }else{
            // Any other package shares straight away, with no upload and no progress dialog.
            shareWithPackage(activity, packageName, path, "", title, subject, text);
        }
    }




    /**
     * Same as the three-argument form with no suffix on the store URLs.
     */
    public static void openStorePage(Context context, String packageName){
        openStorePage(context, packageName, null);
    }

    /**
     * 跳转至Google play
     */
    public static void openStorePage(Context context, String packageName, String utmContent) {
        // utmContent is appended verbatim right after the package id. For example, "&utm_source=x"
        // gives "...?id=pkg&utm_source=x", while a suffix with no leading "&" would become part of
        // the id value.
        String urlString = "market://details?id=" + packageName;
        String mobileWeb = "https://play.google.com/store/apps/details?id=" + packageName;
        if (utmContent != null) {
            urlString = urlString + utmContent;
            mobileWeb = mobileWeb + utmContent;
        }
        // With the store app installed, three attempts run in order: the market URI sent to an
        // explicit store activity, then the web URL limited to the store package, then the web URL
        // for any handler. Without the store app, only that last form is tried. Each catch takes
        // any Exception, logs it and moves on, and the final failure is swallowed.
        // FLAG_ACTIVITY_NEW_TASK is set because context need not be an Activity.
        if (isAppInstalled(context, "com.android.vending")) {
            try {
                Uri uriUrl1 = Uri.parse(urlString);
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
                intent1.setData(uriUrl1);
                context.startActivity(intent1);
            } catch (Exception activityNotFoundException) {
                activityNotFoundException.printStackTrace();
                Log.e("Utils", "download app1");
                try {
                    Uri uriUrl2 = Uri.parse(mobileWeb);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setPackage("com.android.vending");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.setData(uriUrl2);
                    context.startActivity(intent2);
                } catch (Exception activityNotFoundException2) {
                    activityNotFoundException2.printStackTrace();
                    Log.e("Utils", "download app2");
                    try {
                        Uri uriUrl3 = Uri.parse(mobileWeb);
                        Intent intent3 = new Intent(Intent.ACTION_VIEW);
                        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent3.setData(uriUrl3);
                        context.startActivity(intent3);
                    } catch (Exception activityNotFoundException3) {
                        activityNotFoundException3.printStackTrace();
                        Log.e("Utils", "download app3");
                    }
                }
            }
        } else {
            try {
                Uri uriUrl4 = Uri.parse(mobileWeb);
                Intent intent4 = new Intent(Intent.ACTION_VIEW);
                intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent4.setData(uriUrl4);
                context.startActivity(intent4);
            } catch (Exception activityNotFoundException4) {
                activityNotFoundException4.printStackTrace();
                Log.e("Utils", "download app4");
            }
        }
    }

    /**
     * Null arguments are ignored. Upper-casing uses the context's configured locale, so the result
     * follows the device language rules.
     */
    public static void setUpperCaseText(TextView textView, Context context) {
        if (textView == null || context == null) {
            return;
        }
        textView.setText(textView.getText().toString().toUpperCase(context.getResources().getConfiguration().locale));
    }


    /**
     * isSuccess records whether the intent was actually launched. If the package is not installed
     * or path is empty, nothing is launched. With an empty path the fallback dialog below is also
     * skipped, so the call ends with nothing shown.
     */
    private static void shareWithPackage(Activity activity, final String packageName, final String path, String imageUrl, final String title, final String subject, String text){
        boolean isInstagram = TextUtils.equals(packageName, "com.instagram.android");
        boolean isFB = TextUtils.equals(packageName, "com.facebook.katana");
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        Uri uri = null;
        String shareText = text;
        /// 表示是否跳转成功
        boolean isSuccess;
        if (!(isAppInstalled(activity, packageName) && !TextUtils.isEmpty(path))) {
            if (!isInstagram) {
                /// ins 不能以text形式进行分享
                intentShare.setType("text/plain");
            }
            isSuccess = false;
        } else {
            // setPackage limits the intent to the target app, so startActivityForResult throws
            // ActivityNotFoundException when that app has no matching activity.
            intentShare.setPackage(packageName);
            File file = new File(path);
            // Link mode: only for the isFB package with a non-empty imageUrl. The file is not
            // attached; the text becomes the share page URL, with newlines in the description
            // turned into spaces before encoding.
            if(isFB && !TextUtils.isEmpty(imageUrl)){
                intentShare.setType("text/plain");
                String shareUrl = buildShareUrl(activity, imageUrl, subject, text.replace("\n", " "));
                shareText = shareUrl;
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // getUriForFile throws IllegalArgumentException for a file outside the
                        // provider's configured paths. The catch only logs, and the intent is
                        // still launched with subject and text.
                        uri = FileProvider.getUriForFile(activity, "com.jiu.bjjbstep.fileprovider", file);
                        Log.e("File Selector", "The selected file shared: " + uri);
                        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentShare.setDataAndType(uri, "image/*");
                        intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                    } catch (IllegalArgumentException e) {
                        Log.e("File Selector", "The selected file can't be shared: " + file.toString(), e);
                    }
                } else {
                    uri = Uri.fromFile(file);
                    intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                    intentShare.setType("image/*");
                    intentShare.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                }
            }

            if (isInstagram) {
                createMediaDirs();
            }
            isSuccess = true;
        }


        intentShare.putExtra(Intent.EXTRA_SUBJECT, subject);
        intentShare.putExtra(Intent.EXTRA_TEXT, shareText);


        if (isSuccess) {
            // The request code lets the activity's onActivityResult tell the two cases apart: 5
            // for the package isInstagram tests and 4 for all others.
            int resultCode = 4;
            if (isInstagram) {
                resultCode = 5;
            }
            try {
                activity.startActivityForResult(intentShare, resultCode);
            } catch (ActivityNotFoundException e) {
                isSuccess = false;
            }
        }


        if(!isSuccess && !TextUtils.isEmpty(path)) {
            final WeakReference<Activity> reference = new WeakReference<>(activity);
            final Dialog d = new Dialog(activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(ShareLibRes.LayoutRes.share_no_app_dialog);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Five known packages get a display name. Any other package formats the title, content
            // and button texts with an empty name.
            String appName = "";
            if (packageName.equals("com.instagram.android")) {
                appName = "Instagram";
            } else if (packageName.equals("com.facebook.katana")) {
                appName = "Facebook";
            } else if (packageName.equals("com.twitter.android")) {
                appName = "Twitter";
            } else if (packageName.equals("com.whatsapp")) {
                appName = "Whatsapp";
            } else if (packageName.equals("com.facebook.orca")) {
                appName = "Messenger";
            }

            // The resource strings are used as format patterns with appName as their argument; the
            // button text gets the upper-cased name.
            String titleText = String.format(activity.getString(ShareLibRes.StringRes.app_not_installed_title), appName);
            String content = String.format(activity.getString(ShareLibRes.StringRes.app_not_installed_content), appName);
            String buttonText = String.format(activity.getString(ShareLibRes.StringRes.app_not_installed_download_app),
                    appName.toUpperCase());

            final TextView titleTextview = (TextView) d.findViewById(ShareLibRes.IdRes.no_app_dialog_title);
            final TextView contentTextview = (TextView) d.findViewById(ShareLibRes.IdRes.no_app_dialog_content);
            final TextView buttonTextview = (TextView) d.findViewById(ShareLibRes.IdRes.btn_download_app);
            TextView cancelTextview = (TextView) d.findViewById(ShareLibRes.IdRes.btn_cancel);

            setUpperCaseText(cancelTextview, activity);

            titleTextview.setText(titleText);
            contentTextview.setText(content);
            buttonTextview.setText(buttonText);
            // Any failure while showing the dialog or attaching the listeners is caught and
            // discarded, so the share attempt then ends with nothing shown.
            try {
                d.show();
                d.findViewById(ShareLibRes.IdRes.btn_download_app).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        // The store page is opened with the clicked view's own context, not the
                        // weakly held activity.
                        openStorePage(v.getContext(), packageName);
                    }
                });
                // Captures the final shareText, so in link mode the chooser offered here shares
                // the page URL rather than the original text.
                final String otherAppText = shareText;
                d.findViewById(ShareLibRes.IdRes.btn_share_with_other_app).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the activity is gone, the chooser is skipped but the dialog is still
                        // dismissed.
                        Activity activity = reference.get();
                        if(activity != null){
                            shareFile(activity, path, title, subject, otherAppText);
                        }
                        d.dismiss();
                    }
                });
                d.findViewById(ShareLibRes.IdRes.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
            } catch (Throwable e) {

            }
        }
    }


    /**
     * 查看app有没有安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Delegates to PackageUtils.isAppInstalled; both shareWithPackage and openStorePage decide
        // their paths with this check.
        return PackageUtils.isAppInstalled(context, packageName);
    }

}
