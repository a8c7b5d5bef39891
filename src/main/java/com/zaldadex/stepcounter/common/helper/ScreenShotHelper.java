/*
 * Renders a View into a bitmap, saves it as a JPEG on a background thread and, for one result
 * type, opens a share chooser for the file. The constructors check the storage write permission
 * first. When it is missing on API 23+, they request it with code 4096, and the caller must pass
 * the result to onPermissionResult, which either starts the capture or reports the denial. Capture
 * and save steps post status codes to callbackHandler. Its handleMessage2 shows toasts and sends
 * message 8192 to the caller's Handler, with resultType as arg1 and the file path as obj on
 * success. The context, caller, Handler and View are held weakly, so the flow stops quietly once
 * any of them is gone.
 */
package com.zaldadex.stepcounter.common.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import unnamed.ResourceIds;
import unnamed.SettingsUtils;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.FileUtils;

public class ScreenShotHelper implements WeakHandler.MessageCallback{
    private final WeakReference<Context> contextRef;
    private final WeakHandler<ScreenShotHelper> callbackHandler;
    /**
     * Holds either an Activity or a support Fragment; onPermissionResult checks its type to ask
     * whether a rationale should be shown.
     */
    private final WeakReference<Object> activityRef;
    private final WeakReference<Handler> handlerRef;
    private final WeakReference<View> viewRef;
    private String shareText;
    /**
     * Sent back as arg1 of every 8192 result. The value 8193 also makes a saved image get shared.
     */
    private final int resultType;
    /**
     * Painted under the view, so transparent parts of the view come out opaque white in the image.
     */
    private int backgroundColor = 0xFFFFFFFF;

    public ScreenShotHelper(Activity activity, Handler resultCallback, View View, String shareText, int resultType){
        contextRef = new WeakReference<Context>(activity.getApplicationContext());
        // Handler() binds to the Looper of the constructing thread, so the helper must be created
        // on a thread that has one, normally the main thread.
        callbackHandler = new WeakHandler<ScreenShotHelper>(this);
        activityRef = new WeakReference<Object>(activity);
        handlerRef = new WeakReference<Handler>(resultCallback);
        viewRef = new WeakReference<View>(View);
        this.shareText = shareText;
        this.resultType = resultType;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission(activity)){
            Toast.makeText(activity, ResourceIds.StringIds.require_permission, Toast.LENGTH_SHORT).show();
            // The request code 4096 must match the check in onPermissionResult.
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4096);
        }else{
            takeScreenshot();
        }
    }

    public ScreenShotHelper(Fragment fragment, Context context, Handler resultCallback, View view, String shareText, int resultType) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        callbackHandler = new WeakHandler<ScreenShotHelper>(this);
        activityRef = new WeakReference<Object>(fragment);
        handlerRef = new WeakReference<Handler>(resultCallback);
        viewRef = new WeakReference<View>(view);
        this.shareText = shareText;
        this.resultType = resultType;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission(context)){
            Toast.makeText(context, ResourceIds.StringIds.require_permission, Toast.LENGTH_SHORT).show();
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4096);
        }else{
            takeScreenshot();
        }
    }

    /**
     * Scales 2, 1, 0.5 and 0.25 are tried in that order. An OutOfMemoryError moves on to the next
     * scale, while any other Throwable ends the loop with no bitmap. After a success the scale is
     * halved too, but the non-null bitmap ends the loop before another attempt.
     */
    private void takeScreenshot() {
        Context context = contextRef.get();
        View view = viewRef.get();
        if(context == null) return;
        if(view == null) return;

        Toast.makeText(context, context.getString(ResourceIds.StringIds.taking_screenshot), Toast.LENGTH_SHORT).show();
        Bitmap bitmap = null;
        float scale = 2f;

        while (true) {
            try {
                // The bitmap is the view's width and measured height multiplied by the scale.
                bitmap = Bitmap.createBitmap((int) (view.getWidth() * scale), (int) (view.getMeasuredHeight() * scale), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.setBitmap(bitmap);
                // Scaling the canvas lets the view draw at its own coordinates into the enlarged
                // bitmap.
                canvas.scale(scale, scale);
                canvas.drawColor(backgroundColor);
                view.draw(canvas);
            } catch (OutOfMemoryError e) {
                // retry at a smaller scale
            } catch (Throwable e) {
                break;
            }

            scale /= 2f;
            if(scale < 0.25f){
                break;
            }

            if(bitmap != null) {
                break;
            }
        }

        if(bitmap == null) {
            // 12289 is the failure code; handleMessage2 shows an error and still reports 8192 so
            // the caller is not left waiting.
            callbackHandler.sendEmptyMessage(12289);
        }else{
            // Writing the file happens off the calling thread; the thread posts 12288 with the
            // path, or 12289, back to callbackHandler.
            SaveScreenshotThread thread = new SaveScreenshotThread(context, callbackHandler, bitmap);
            thread.start();
        }
    }

    private void shareImage(String file, Context context, String shareText) {
        // Without permission it returns without sharing; handleMessage2 still reports the result
        // afterwards.
        if(!hasStoragePermission(context)) return;

        // Files in the cache directory, and every file from API 24, are shared as FileProvider
        // content URIs. The authority string must match the provider declared in the manifest.
        // Other files are passed as file URIs.
        boolean inCacheFolder = file.startsWith(context.getCacheDir().getAbsolutePath());
        Uri uri;
        File localFile = new File(file);
        if(inCacheFolder || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.jiu.bjjbstep.fileprovider", localFile);
        }else {
            uri = Uri.fromFile(localFile);
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        StringBuilder builder = new StringBuilder();
        // The text is the optional shareText, then a newline only if shareText was non-empty, then
        // the app's share text.
        if(!TextUtils.isEmpty(shareText)) {
            builder.append(shareText);
        }

        if(builder.length() > 0) {
            builder.append("\n");
        }

        builder.append(SettingsUtils.getShareText(context, 1));

        String title =context.getString( ResourceIds.StringIds.share_title,context.getString(ResourceIds.StringIds.app_name));

        sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("image/*");
        // Lets the receiving app read a FileProvider content URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // A failure to open the chooser is logged and not rethrown, so the 8192 result still
            // goes out after this call.
            context.startActivity(Intent.createChooser(sendIntent, context.getString(ResourceIds.StringIds.share_with)));
        }catch (Exception e){
            SettingsUtils.logException(context, "ScreenCapHelper", e, false);
        }
    }

    /**
     * Each save writes the same file, screen_shot.jpg, in the images directory, so a new
     * screenshot replaces the previous one.
     */
    private static class SaveScreenshotThread extends Thread {
        final WeakReference<Context> contextRef;
        final WeakReference<Handler> handlerRef;
        Bitmap bitmap;

        SaveScreenshotThread(Context context, Handler handler, Bitmap bitmap){
            contextRef = new WeakReference<Context>(context.getApplicationContext());
            handlerRef = new WeakReference<Handler>(handler);
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if(context == null) return;

            // Returns without posting any message, so no 8192 result follows in this case.
            if(!hasStoragePermission(context)) return;

            String dir = FileUtils.getImagesDirectory(context);
            File file = new File(dir,"screen_shot.jpg");

            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
                out.close();
                // Drops the reference so the large bitmap can be collected once it has been
                // written.
                bitmap = null;
                Handler handler = handlerRef.get();
                if(handler != null)
                    Message.obtain(handler, 12288, file.getAbsolutePath()).sendToTarget();
            } catch (Throwable e) {
                Handler handler = handlerRef.get();
                if(handler != null)
                    handler.sendEmptyMessage(12289);
                e.printStackTrace();
            }
        }
    }

    private static boolean hasStoragePermission(Context context) {
        // -100 is just a value other than PERMISSION_GRANTED, so a null context counts as not
        // granted.
        int result = -100;
        if(context != null) {
            result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Must be called from the Activity's or Fragment's permission-result callback. Nothing happens
     * if the caller's Handler, the source or the context is gone, or if the request code is not
     * 4096.
     */
    public void onPermissionResult(int requestCode, String[] permission, int[] grantResults) {
        Handler handler = handlerRef.get();
        if(handler == null) return;
        Object source = activityRef.get();
        if(source == null) return;
        Context context = contextRef.get();
        if(context == null) return;

        if(requestCode == 4096){
            // An empty grantResults, as when the request dialog is cancelled, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                takeScreenshot();
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showRationale = false;
                    if(source instanceof Fragment){
                        showRationale = ((Fragment) source).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }else if (source instanceof Activity) {
                        showRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) source, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (!showRationale) {
                        // user also CHECKED "never ask again", so that will need to go to settings
                        callbackHandler.sendEmptyMessage(12290);
                        AchievementUtils.openAppSettings(context);
                    } else {
                        callbackHandler.sendEmptyMessage(12291);
                    }
                }

                // Sends the denial result with a null obj so the caller can stop waiting; the
                // status toasts follow separately through callbackHandler.
                handler.obtainMessage(8192, resultType,0, null).sendToTarget();
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {
            Context context = contextRef.get();
            if(context == null) return;
            Handler handler = handlerRef.get();
            if(handler == null) return;

            switch (msg.what){
                case 12291: // permission denied
                    Toast.makeText(context, ResourceIds.StringIds.permission_denied, Toast.LENGTH_SHORT).show();
                    break;
                case 12290: // permission must be granted in settings
                    Toast.makeText(context, ResourceIds.StringIds.guide_to_settings, Toast.LENGTH_SHORT).show();
                    break;
                case 12289: // screenshot failed
                    Toast.makeText(context, ResourceIds.StringIds.share_error, Toast.LENGTH_SHORT).show();
                    handler.obtainMessage(8192, resultType,0, null).sendToTarget();
                    break;
                case 12288: // screenshot saved, obj is the file path
                    if(msg.obj instanceof String){
                        if(resultType == 8193) {
                            shareImage((String) msg.obj, context, shareText);
                        }
                    }
                    handler.obtainMessage(8192, resultType,0, msg.obj).sendToTarget();
                    break;
            }
    }
}
