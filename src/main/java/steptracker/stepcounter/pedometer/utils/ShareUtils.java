/*
 * Shares images and text from an activity, either through the system chooser or directly to one
 * target package, and offers the app store when that package is missing. shareToApp is the entry
 * point for a named package. For one package it first uploads the image in the background so a
 * link can be shared instead, and every path ends in shareWithPackage. On API 23 and later, files
 * are passed as FileProvider content URIs with a read grant; earlier releases use file URIs.
 */
package steptracker.stepcounter.pedometer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

import com.jiu.bjjbstep.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

import unnamed.PackageUtils;

public class ShareUtils {

  /**
   * Builds a page link from the uploaded image URL and the URL-encoded title and description. It
   * then appends the locale as lowercase language-country and the app package; for example, locale
   * en_US gives lan=en-us. The image URL is inserted without encoding.
   */
  private static String buildShareUrl(Context context, String imgurl, String title, String about) {
    Locale currentLocale = context.getResources().getConfiguration().locale;
    String format = String.format(
      "https://pages.example/share.html?imgUrl=%1$s&title=%2$s&description=%3$s&lan=",
      imgurl, URLEncoder.encode(title), URLEncoder.encode(about)
    );

    String result = format
      + (currentLocale.getLanguage() + "-" + currentLocale.getCountry()).toLowerCase()
      + "&pkg=" + context.getPackageName();

    Log.e("--result url=", result);

    return result;
  }

  /**
   * Creates the videos, covers, music, rendered_videos and caches folders under the package data
   * path in external storage, each only if it is missing.
   */
  public static void createInstagramDirs() {
    final String root = Environment.getExternalStorageDirectory().getAbsolutePath()
      + "/Android/data/com.instagram.android";
    File ins = new File(root + "/files/videos");
    if (!ins.exists()) {
      ins.mkdirs();
    }

    ins = new File(root + "/files/covers");
    if (!ins.exists()) {
      ins.mkdirs();
    }

    ins = new File(root + "/files/music");
    if (!ins.exists()) {
      ins.mkdirs();

    }

    ins = new File(root + "/files/rendered_videos");
    if (!ins.exists()) {
      ins.mkdirs();

    }

    ins = new File(root + "/caches");
    if (!ins.exists()) {
      ins.mkdirs();
    }
  }

  public static void shareFile(final Activity activity, String file_path, String dialog_title,
                               String subject, String des) {
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);

    File share_file = new File(file_path);

    Uri uri = null;
    // A missing file falls back to a plain-text share of the subject and text, with no stream
    // attached.
    if (share_file.exists()) {
      if (Build.VERSION.SDK_INT >= 23) {
        // The URI uses the app's fileprovider authority, and the read grant flag lets the
        // receiving app open it.
        uri = FileProvider.getUriForFile(MyFileProvider.deviceContext(activity), "com.jiu.bjjbstep.fileprovider",
          share_file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else {
        uri = Uri.fromFile(share_file);
      }

      intent.setType("image/*");
      intent.putExtra(Intent.EXTRA_STREAM, uri);
    } else {
      intent.setType("text/plain");
    }

    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, des);
    activity.startActivity(Intent.createChooser(intent, dialog_title));
  }

  public static void shareToApp(final Activity activity, final String pkg, final String file_path,
                                final String dialog_title, final String subject, final String des) {
    // Only this one package takes the upload path, and the progress dialog stays up until the
    // uploader calls back.
    boolean uploadFace =
      TextUtils.equals(pkg, "com.facebook.katana");
    final WeakReference<Activity> activityRef = new WeakReference<>(activity);
    if (uploadFace) {
      final ProgressDialog progressDialog = new ProgressDialog(activity);
      progressDialog.setMessage(activity.getString(R.string.drive_loading));
      progressDialog.show();
      new ImageUploader(file_path, new ImageUploader.UploadCallback() {
        @Override
        public void onSuccess(final String url) {
          // The result is moved to the UI thread. The weak reference is checked both before and
          // after that hop because the activity may be destroyed in between.
          Activity host = activityRef.get();
          if (host == null) {
            return;
          }

          host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Activity host = activityRef.get();
              if (host == null) {
                return;
              }

              // A failed dismiss is only logged and does not stop the share.
              if (progressDialog != null && progressDialog.isShowing()) {
                try {
                  progressDialog.dismiss();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              shareWithPackage(host, pkg, file_path, url, dialog_title, subject, des);
            }
          });
        }

        @Override
        public void onError(String msg) {
          Activity host = activityRef.get();
          if (host == null) {
            return;
          }

          host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Activity host = activityRef.get();
              if (host == null) {
                return;
              }

              if (progressDialog != null && progressDialog.isShowing()) {
                try {
                  progressDialog.dismiss();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              // On upload failure the share goes ahead with an empty URL, so shareWithPackage
              // sends the image file instead of a link.
              shareWithPackage(host, pkg, file_path, "", dialog_title, subject, des);
            }
          });
        }
      }).uploadInBackground();
    } else {
      shareWithPackage(activity, pkg, file_path, "", dialog_title, subject, des);
    }
  }

  public static void openAppStore(Context context, String pkg) {
    openAppStoreWithParams(context, pkg, null);
  }

  /**
   * params is appended as-is after ?id=pkg in both URLs, so it needs its own separator, such as
   * &x=1.
   */
  public static void openAppStoreWithParams(Context context, String pkg, String params) {
    String downloadUrl = "market://details?id=" + pkg;
    String downloadUrl2 = "https://play.google.com/store/apps/details?id=" + pkg;
    if (null != params) {
      downloadUrl += params;
      downloadUrl2 += params;
    }

    // With the store app installed, three attempts run in order: its main activity with the market
    // URI, then the store package with the web URL, then any handler for the web URL. Each failure
    // is logged before the next attempt. Without the store app, only the last attempt runs.
    if (isAppInstalled(context, "com.android.vending")) {
      //protect for cannot found play store
      try {
        Uri uri = Uri.parse(downloadUrl);
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        it.setData(uri);
        context.startActivity(it);
      } catch (Exception e) {
        e.printStackTrace();
        Log.e("Utils", "download app1");

        //protect for cannot found play store after first try
        try {
          Uri uri = Uri.parse(downloadUrl2);
          Intent it = new Intent(Intent.ACTION_VIEW);
          it.setPackage("com.android.vending");
          it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          it.setData(uri);
          context.startActivity(it);
        } catch (Exception e1) {
          e1.printStackTrace();
          Log.e("Utils", "download app2");

          //protect for cannot found play store after  try
          try {
            Uri uri = Uri.parse(downloadUrl2);
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setData(uri);
            context.startActivity(it);
          } catch (Exception e2) {
            e2.printStackTrace();
            Log.e("Utils", "download app3");
          }
        }
      }
    } else {
      try {
        Uri uri = Uri.parse(downloadUrl2);
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setData(uri);
        context.startActivity(it);
      } catch (Exception e2) {
        e2.printStackTrace();
        Log.e("Utils", "download app4");
      }
    }
  }

  public static void setUpperCaseText(TextView tv, Context context) {
    if (tv != null && context != null) {
      Locale locale = context.getResources().getConfiguration().locale;
      // Upper-cases with the configuration locale so that locale's casing rules apply.
      String contentString = tv.getText().toString().toUpperCase(locale);
      tv.setText(contentString);
    }
  }

  private static void shareWithPackage(final Activity activity, final String pkg, final String file_path,
                                       String shareUrl,
                                       final String dialog_title, final String subject, final String des) {
    String text = des;
    boolean shareInstagram =
      TextUtils.equals(pkg, "com.instagram.android");
    boolean shareFacebook =
      TextUtils.equals(pkg, "com.facebook.katana");
    boolean shareSuc = false;
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    // The direct path needs the package to be installed and a non-empty path, and it aims the
    // intent at that package with setPackage.
    if (isAppInstalled(activity, pkg) && !TextUtils.isEmpty(file_path)) {
      shareSuc = true;
      intent.setPackage(pkg);
      File share_file = new File(file_path);
      // With an uploaded URL, the target package gets a text-only share whose text is the built
      // page link, replacing des. Newlines in des become spaces before it goes into the link.
      if (shareFacebook && !TextUtils.isEmpty(shareUrl)) {
        intent.setType("text/plain");
        text = buildShareUrl(activity, shareUrl, subject, des.replace("\n", " "));
      } else if (Build.VERSION.SDK_INT >= 23) {
          try {
            Uri uri = FileProvider.getUriForFile(MyFileProvider.deviceContext(activity),
              "com.jiu.bjjbstep.fileprovider", share_file);
            Log.e("File Selector", "The selected file shared: " + uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
          } catch (IllegalArgumentException e) {
            Log.e("File Selector",
              "The selected file can't be shared: " + share_file.toString(), e);
          }

      } else {
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(share_file));
        intent.setType("image/*");
        intent.setFlags(4194304);
      }

      if (shareInstagram) {
        createInstagramDirs();
      }
    } else {
      // When the package is missing or the path is empty, the type is set to plain text, except
      // when the target is the package shareInstagram tests for.
      if (!shareInstagram) {
        intent.setType("text/plain");
      }
    }

    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, text);

    if (shareSuc) {
      // The request code distinguishes the shareInstagram package (5) from the others (4). If no
      // activity handles the intent, shareSuc turns false and the fallback dialog below appears.
      int requestCode = shareInstagram ? 5 : 4;
      try {
        activity.startActivityForResult(intent, requestCode);
      } catch (ActivityNotFoundException e) {
        shareSuc = false;
      }
    }

    // The fallback dialog appears only when a file path was given. With an empty path, a skipped
    // or failed direct share shows nothing.
    if (!shareSuc && !TextUtils.isEmpty(file_path)) {
      final String comment = text;
      final Dialog dialog = new Dialog(activity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.share_no_app_dialog);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

      // Maps known packages to a display name for the dialog texts; an unknown package leaves the
      // name empty.
      String social = "";
      if (pkg.equals("com.instagram.android")) {
        social = "Instagram";
      } else if (pkg.equals("com.facebook.katana")) {
        social = "Facebook";
      } else if (pkg.equals("com.twitter.android")) {
        social = "Twitter";
      } else if (pkg.equals("com.whatsapp")) {
        social = "Whatsapp";
      } else if (pkg.equals("com.facebook.orca")) {
        social = "Messenger";
      }

      String title = String.format(activity.getString(R.string.app_not_installed_title), social);
      String content = String.format(activity.getString(R.string.app_not_installed_content), social);

      String appNameUpper = social.toUpperCase();
      String btnName =
        String.format(activity.getString(R.string.app_not_installed_download_app), appNameUpper);
      TextView tvTitle = (TextView) dialog.findViewById(R.id.no_app_dialog_title);
      TextView tvContent = (TextView) dialog.findViewById(R.id.no_app_dialog_content);
      TextView tvDownload = (TextView) dialog.findViewById(R.id.btn_download_app);
      TextView tvCancel = (TextView) dialog.findViewById(R.id.btn_cancel);

      setUpperCaseText(tvCancel, activity);

      tvTitle.setText(title);
      tvContent.setText(content);
      tvDownload.setText(btnName);

      // Any failure while showing the dialog or wiring its buttons is swallowed, so the method
      // simply returns.
      try {
        // The other-app button reads the activity through a weak reference because its listener
        // can outlive the activity. The captured comment gives shareFile the same text, including
        // any built link.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        dialog.show();
        dialog.findViewById(R.id.btn_download_app)
          .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
              openAppStore(v.getContext(), pkg);
            }
          });
        dialog.findViewById(R.id.btn_share_with_other_app).setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Activity activity = activityRef.get();
              if (activity != null) {
                shareFile(activity, file_path, dialog_title, subject,
                  comment);
              }
              dialog.dismiss();
            }
          });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
      } catch (Throwable ex) {

      }
    }
  }

  public static boolean isAppInstalled(Context context, String pkg) {
    return PackageUtils.isAppInstalled(context, pkg);
  }
}
