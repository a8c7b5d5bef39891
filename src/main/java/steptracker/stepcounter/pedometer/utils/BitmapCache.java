/*
 * Memoizes decoded bitmaps from resources, assets or a zip archive in one static map shared by
 * every loader. Resource ids are stored under Integer keys and file names under String keys, so
 * asset and zip images with the same name share one entry. A cached bitmap is reused until it is
 * recycled, and then decoded again. Each loader is synchronized on the class, so preloadZipImages
 * can fill the cache on a worker thread while other callers read it.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.zj.lib.guidetips.DecodingInputStream;

import unnamed.ModelDownloader;

public class BitmapCache {

    private static HashMap<Object, Bitmap> cache = new HashMap<>();

    public static synchronized Bitmap getBitmapById(Context context, int resId) {
        Bitmap bmp = cache.get(resId);
        if (bmp == null || bmp.isRecycled()) {
            bmp = BitmapFactory.decodeResource(context.getResources(), resId);
            // Decoding fails for drawables that are not bitmap files, so the drawable is rendered
            // at its intrinsic size into an ARGB_8888 bitmap instead.
            if (bmp == null) {
                final Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, resId);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    drawable.draw(canvas);
                }
            }
            // A null result is cached too, and it is retried on the next call because null fails
            // the check above.
            cache.put(resId, bmp);
        }
        return bmp;
    }

    public static synchronized Bitmap getBitmapFromAssets(Context context, String imgFileName) {
        Bitmap bmp = cache.get(imgFileName);
        if (bmp == null || bmp.isRecycled()) {
            try {
                if (context != null) {
                    InputStream ins = context.getAssets().open(imgFileName);
                    // Asset images always pass through DecodingInputStream before decoding; with a
                    // null context, null is cached and returned.
                    bmp = BitmapFactory.decodeStream(new DecodingInputStream(ins));
                }
                cache.put(imgFileName, bmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    public static synchronized Bitmap getBitmapFromZip(ZipFile zipFile, String imgFileName, boolean needDecode) {
        Bitmap bmp = cache.get(imgFileName);
        if (bmp == null || bmp.isRecycled()) {
            try {
                ZipEntry imgEntry = zipFile.getEntry(imgFileName);
                // needDecode decides whether the entry stream is wrapped in DecodingInputStream
                // before decoding.
                bmp = BitmapFactory.decodeStream(needDecode ? new DecodingInputStream(zipFile.getInputStream(imgEntry)) : zipFile.getInputStream(imgEntry));
                cache.put(imgFileName, bmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * Returns at once. A new thread opens images.zip from the files directory and decodes each
     * named entry through the decoding wrapper, warming the cache. An IOException while opening
     * the archive is printed and stops the preload.
     */
    public static void preloadZipImages(Context context, final ArrayList<String> imgNames) {
        final File imagesZip = ModelDownloader.getFileInFilesDir(context, "images.zip");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipFile zipFile = new ZipFile(imagesZip);
                    for (String imgName : imgNames) {
                        getBitmapFromZip(zipFile, imgName, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
