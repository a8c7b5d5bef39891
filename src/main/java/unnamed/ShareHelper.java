/*
 * Hands images and files to other apps through ACTION_SEND and ACTION_VIEW intents, and opens Play
 * Store listings. The three image-sharing methods build the stream URI the same way. On SDK 24 and
 * above they use a FileProvider content URI with a read grant, whose authority is the app package
 * name plus FileProviderConfig.authoritySuffix; below that they use a plain file URI.
 * shareImageWithFallback aims at one package, checked first with isAppEnabled. When that app is
 * unavailable or the launch finds no activity, it shows a dialog whose buttons lead to
 * openPlayStore or to a share with any app.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obrobex.share_lib.ShareLibRes;

import java.io.File;

/**
 * share图片
 */
public class ShareHelper {

    /**
     * Log tag for every Log.e call here except those in openPlayStoreListing, which use "Utils".
     */
    private static final String LOG_FILE_SELECTOR = "File Selector";

    /**
     * These extra keys go on intents from shareImage, from shareImageForResult in its content-URI
     * branch, and from the second attempt in openFileWithApp. The second key carries the file path
     * as a string.
     */
    public static final String EXTRA_KEY_SHARE_SELF = "EXTRA_KEY_SHARE_SELF";
    public static final String EXTRA_KEY_IMAGE_FILE_PATH = "EXTRA_KEY_IMAGE_FILE_PATH";

    /**
     * shareImageWithFallback matches against these names to pick the app name shown in its dialog;
     * any other package leaves that name empty.
     */
    public static final String PACKAGE_NAME_INS = "com.instagram.android";
    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    public static final String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
    public static final String PACKAGE_NAME_FACEBOOK_MESSAGE = "com.facebook.orca";

    /**
     * Request codes for startActivityForResult. SHARE_INS is used only when shareImageWithFallback
     * targets Instagram; SHARE_FACEBOOK covers every other case, including all of
     * shareImageForResult.
     */
    public static class RequestCode {
        public static final int SHARE_FACEBOOK = 4;
        public static final int SHARE_INS = 5;

    }

    /**
     * getApplicationEnabledSetting throws IllegalArgumentException for a package that is not
     * installed. An absent app therefore gives false, as do a null argument and any other
     * throwable. Only the default and the explicitly enabled states count as enabled, so every
     * disabled state also returns false.
     */
    public static boolean isAppEnabled(Context context, String appPackage) {
        if (context == null || appPackage == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            int state = pm.getApplicationEnabledSetting(appPackage);
            return (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The Activity parameter is named path; it both builds the FileProvider URI and launches the
     * intent. The intent is started directly, without a createChooser wrapper.
     */
    public static void shareImage(Activity path, String filePath) {
        Intent shareIntent = new Intent(
                Intent.ACTION_SEND);

        File file = new File(filePath);

        // Logs the application package name at error level on every call; the provider authority
        // below is built from this same name.
        Log.e(LOG_FILE_SELECTOR,"包名"+path.getApplicationContext().getPackageName());
        if (Build.VERSION.SDK_INT > 23) {
            try {
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths configured for that authority. The catch then leaves the intent with no
                // type and no stream, and it is still launched below.
                Uri contentUri = FileProvider.getUriForFile(
                        path, path.getPackageName() + FileProviderConfig.authoritySuffix,
                        file);

                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 设置读权限
                shareIntent.setDataAndType(contentUri, "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_FILE_SELECTOR,
                        "The selected file can't be shared: " + file.toString(), e);
            }
        } else {
            // Before SDK 24 a file URI is used with no read grant, and setFlags replaces any
            // earlier flags with FLAG_ACTIVITY_BROUGHT_TO_FRONT.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }

        // Both extras are added whichever branch ran, including when getUriForFile failed.
        shareIntent.putExtra(EXTRA_KEY_SHARE_SELF, true);
        shareIntent.putExtra(EXTRA_KEY_IMAGE_FILE_PATH, filePath);

        try {
            // 显示选择分享的Activity
            path.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the image to the mail apps, as an attachment of a new message.
     */
    public static void shareByEmail(Activity activity, String filePath) {
        // This method has no SDK check and always builds a FileProvider URI. If getUriForFile
        // fails, the message intent carries no attachment but still goes to the chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        try {
            Uri contentUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + FileProviderConfig.authoritySuffix, new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_FILE_SELECTOR, "The selected file can't be shared: " + filePath, e);
        }
        try {
            // No chooser title is passed; a missing handler is caught and printed.
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URI as shareImage does, but launches with startActivityForResult under
     * RequestCode.SHARE_FACEBOOK, so the outcome comes back to the calling Activity's
     * onActivityResult.
     */
    public static void shareImageForResult(Activity activity, String filePath) {
        Intent shareIntent = new Intent(
                Intent.ACTION_SEND);

        File file = new File(filePath);
        if (Build.VERSION.SDK_INT > 23) {
            try {
                Uri contentUri = FileProvider.getUriForFile(
                        activity, activity.getPackageName() + FileProviderConfig.authoritySuffix,
                        file);
                Log.e(LOG_FILE_SELECTOR,
                        "The selected file shared: " + contentUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 设置读权限
                shareIntent.setDataAndType(contentUri, "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // The two extras are set only here. On older SDKs, and when getUriForFile fails,
                // the intent goes out without them.
                shareIntent.putExtra(EXTRA_KEY_SHARE_SELF, true);
                shareIntent.putExtra(EXTRA_KEY_IMAGE_FILE_PATH, filePath);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_FILE_SELECTOR,
                        "The selected file can't be shared: " + file.toString(), e);
            }
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }

        try {
            // 显示选择分享的Activity
            activity.startActivityForResult(shareIntent, RequestCode.SHARE_FACEBOOK);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to share the image straight to packageName. If the app is not enabled, or the launch
     * finds no activity, it falls back to a dialog offering the store page, a share to any app, or
     * cancel. An empty or null filePath skips both the direct share and the dialog, so the call
     * does nothing.
     */
    public static void shareImageWithFallback(final Activity activity, final String packageName, String filePath) {

        // isINS selects the SHARE_INS request code and runs createAppDirectories before the
        // launch.
        boolean isINS = TextUtils.equals(packageName, "com.instagram.android");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        boolean intentEnable = false;
        if (isAppEnabled(activity, packageName) && !TextUtils.isEmpty(filePath)) {
            // setPackage restricts the intent to that single app, so a missing target shows up as
            // ActivityNotFoundException below.
            shareIntent.setPackage(packageName);
            File file = new File(filePath);
            //24版本之后的分享方式
            if (Build.VERSION.SDK_INT > 23) {
                try {
                    Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + FileProviderConfig.authoritySuffix, file);
                    Log.e(LOG_FILE_SELECTOR, "The selected file shared: " + contentUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 设置读权限
                    shareIntent.setDataAndType(contentUri, "image/*");

                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } catch (IllegalArgumentException e) {
                    Log.e(LOG_FILE_SELECTOR, "The selected file can't be shared: " + file.toString(), e);
                }
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                shareIntent.setType("image/*");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            if (isINS) {
                createAppDirectories();
            }
            // This is set even when getUriForFile failed, so an intent without a stream can still
            // be sent to the app.
            intentEnable = true;

        }

        if (intentEnable) {
            try {
                // 显示选择分享的Activity
                int code = RequestCode.SHARE_FACEBOOK;
                if (isINS) {
                    code = RequestCode.SHARE_INS;
                }
                activity.startActivityForResult(shareIntent, code);
            } catch (ActivityNotFoundException e) {
                // Clearing the flag sends a failed direct launch into the dialog path below.
                intentEnable = false;
            }
        }
        if (!intentEnable && !TextUtils.isEmpty(filePath)) {
            final File file = new File(filePath);
            // A second intent with no package set, launched only by the share-with-other-app
            // button, so any handler can receive it.
            final Intent shareIntent1 = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT > 23) {
                try {
                    Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + FileProviderConfig.authoritySuffix, file);
                    shareIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 设置读权限
                    shareIntent1.setDataAndType(contentUri, "image/*");
                    shareIntent1.putExtra(Intent.EXTRA_STREAM, contentUri);
                } catch (IllegalArgumentException e) {
                    Log.e(LOG_FILE_SELECTOR, "The selected file can't be shared: " + file.toString());
                }
            } else {
                shareIntent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                shareIntent1.setType("image/*");
                shareIntent1.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }


            //弹出没有安装这个app
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ShareLibRes.LayoutRes.share_no_app_dialog);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000000));

            String tempTitle = activity.getString(ShareLibRes.StringRes.app_not_installed_title);
            String tempContent = activity.getString(ShareLibRes.StringRes.app_not_installed_content);
            String tempDownloadApp = activity.getString(ShareLibRes.StringRes.app_not_installed_download_app);
            // Stays empty for a package not matched below, so the formatted texts then receive an
            // empty name.
            String appName = "";

            if (packageName.equals(PACKAGE_NAME_INS)) {
                appName = "Instagram";
            } else if (packageName.equals(PACKAGE_NAME_FACEBOOK)) {
                appName = "Facebook";
            } else if (packageName.equals(PACKAGE_NAME_TWITTER)) {
                appName = "Twitter";
            } else if (packageName.equals(PACKAGE_NAME_WHATSAPP)) {
                appName = "Whatsapp";
            } else if (packageName.equals(PACKAGE_NAME_FACEBOOK_MESSAGE)) {
                appName = "Messenger";
            }

            // Each string resource is used as a format pattern with the app name as its argument.
            // The download label gets the name upper-cased, for example "Whatsapp" becomes
            // "WHATSAPP".
            tempTitle = String.format(tempTitle, appName);
            tempContent = String.format(tempContent, appName);
            tempDownloadApp = String.format(tempDownloadApp, appName.toUpperCase());

            TextView title = (TextView) dialog.findViewById(ShareLibRes.IdRes.no_app_dialog_title);
            TextView content = (TextView) dialog.findViewById(ShareLibRes.IdRes.no_app_dialog_content);
            TextView downloadApp = (TextView) dialog.findViewById(ShareLibRes.IdRes.btn_download_app);
            TextView cannel = (TextView) dialog.findViewById(ShareLibRes.IdRes.btn_cancel);

            // The cancel label keeps its layout text, upper-cased in the current configuration
            // locale.
            setUppercaseText(cannel, activity);

            title.setText(tempTitle);
            content.setText(tempContent);
            downloadApp.setText(tempDownloadApp);

            dialog.show();

            // Dismisses first, then opens the store page for the same package name.
            dialog.findViewById(ShareLibRes.IdRes.btn_download_app).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openPlayStore(activity, packageName);
                }
            });

            // Launches shareIntent1 with plain startActivity, so unlike the direct share no
            // request code or result comes back.
            dialog.findViewById(ShareLibRes.IdRes.btn_share_with_other_app).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.startActivity(shareIntent1);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            dialog.findViewById(ShareLibRes.IdRes.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Upper-cases with the locale from the resources configuration rather than the JVM default.
     * Does nothing when either argument is null.
     */
    public static void setUppercaseText(TextView textView, Context context) {
        // Handle locale-aware uppercase
        if (textView != null && context != null) {
            textView.setText(textView.getText().toString().toUpperCase(
                    context.getResources().getConfiguration().locale));
        }
    }

    /**
     * Creates five directories under the external storage path for the Instagram package, each
     * only when it does not yet exist. The return values of mkdirs are ignored, so the share goes
     * ahead whatever happens here.
     */
    public static void createAppDirectories() {
        String baseStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android";
        File videos = new File(baseStr + "/files/videos");
        if (!videos.exists()) {
            videos.mkdirs();
        }

        File covers = new File(baseStr + "/files/covers");
        if (!covers.exists()) {
            covers.mkdirs();
        }

        File music = new File(baseStr + "/files/music");
        if (!music.exists()) {
            music.mkdirs();
        }

        File renderedVideos = new File(baseStr + "/files/rendered_videos");
        if (!renderedVideos.exists()) {
            renderedVideos.mkdirs();
        }

        File caches = new File(baseStr + "/caches");
        if (!caches.exists()) {
            caches.mkdirs();
        }
    }

    /**
     * Opens the file for viewing in up to three attempts, each tried only when the previous one
     * threw. First a file URI with the given package and extras; then a FileProvider content URI
     * with a read grant, the same package and extras, and the two share extras; then a chooser
     * over a file URI with neither package nor extras.
     */
    public static void openFileWithApp(Context context, File file, String app, Bundle extras, String mimeType) {
        Intent t = new Intent(Intent.ACTION_VIEW);
        t.setDataAndType(Uri.fromFile(file), mimeType);
        if(app != null) {
            t.setPackage(app);
        }
        // A null app or null extras simply leaves that setting off the intent.
        if(extras != null)
            t.putExtras(extras);

        try {
            context.startActivity(t);
        } catch(Exception ex) {
            ex.printStackTrace();

            try {
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + FileProviderConfig.authoritySuffix, file);
                Intent t1 = new Intent(Intent.ACTION_VIEW);
                t1.setDataAndType(contentUri, mimeType);
                if(app != null)
                    t1.setPackage(app);

                if(extras != null)
                    t1.putExtras(extras);

                t1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                t1.putExtra(EXTRA_KEY_SHARE_SELF, true);
                t1.putExtra(EXTRA_KEY_IMAGE_FILE_PATH, file.getAbsolutePath());
                context.startActivity(t1);
            } catch(Exception providerEx) {
                providerEx.printStackTrace();
                Intent t2 = new Intent(Intent.ACTION_VIEW);
                t2.setDataAndType(Uri.fromFile(file), mimeType);

                try {
                    context.startActivity(Intent.createChooser(t2, null));
                } catch(Exception chooserEx) {
                    chooserEx.printStackTrace();
                }
            }
        }

    }

    public static void openPlayStoreListing(Context context, String packageName, String campaign) {
        String appDownloadUrl = "market://details?id=" + packageName;
        String appDownloadUrlWeb = "https://play.google.com/store/apps/details?id=" + packageName;
        if(campaign != null) {
            appDownloadUrl = appDownloadUrl + campaign;
            appDownloadUrlWeb = appDownloadUrlWeb + campaign;
        }

        // With the store app enabled, three intents are tried in turn, moving on only when
        // startActivity throws: the market link aimed at a fixed activity class, then the web link
        // restricted to the store package, then the web link with no package.
        String VENDING = "com.android.vending";
        if(isAppEnabled(context, VENDING)) {
            try {
                Uri uri = Uri.parse(appDownloadUrl);
                Intent i = new Intent("android.intent.action.VIEW");
                // setFlags replaces any existing flags with this value; all four intents in this
                // method use the same value.
                i.setFlags(268435456);
                i.setClassName(VENDING, "com.google.android.finsky.activities.MainActivity");
                i.setData(uri);
                context.startActivity(i);
            } catch (Exception marketEx) {
                marketEx.printStackTrace();
                Log.e("Utils", "download app1");

                try {
                    Uri uri1 = Uri.parse(appDownloadUrlWeb);
                    Intent i1 = new Intent("android.intent.action.VIEW");
                    i1.setPackage(VENDING);
                    i1.setFlags(268435456);
                    i1.setData(uri1);
                    context.startActivity(i1);
                } catch (Exception vendingEx) {
                    vendingEx.printStackTrace();
                    Log.e("Utils", "download app2");

                    try {
                        Uri uri2 = Uri.parse(appDownloadUrlWeb);
                        Intent i2 = new Intent("android.intent.action.VIEW");
                        i2.setFlags(268435456);
                        i2.setData(uri2);
                        context.startActivity(i2);
                    } catch (Exception webEx) {
                        webEx.printStackTrace();
                        Log.e("Utils", "download app3");
                    }
                }
            }
        } else {
            // Without an enabled store app, only the web link is tried, by whatever handler
            // accepts it.
            try {
                Uri uri = Uri.parse(appDownloadUrlWeb);
                Intent i = new Intent("android.intent.action.VIEW");
                i.setFlags(268435456);
                i.setData(uri);
                context.startActivity(i);
            } catch (Exception webEx) {
                webEx.printStackTrace();
                Log.e("Utils", "download app4");
            }
        }
    }

    /**
     * Calls openPlayStoreListing with no campaign, so the plain details links are used.
     */
    public static void openPlayStore(Context context, String packageName) {
        openPlayStoreListing(context, packageName, null);
    }


}
