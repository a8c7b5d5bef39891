/*
 * Decodes images from content URIs, file paths or resources into bitmaps scaled toward a requested
 * size, then turns them upright by their EXIF orientation. Both loaders first run a bounds-only
 * decode to read the raw size and pick a power-of-two inSampleSize. They then decode through a
 * retry helper that doubles the sample size after each OutOfMemoryError. Rotation goes through
 * rotateBitmap and transformBitmap, which allocate with createBitmapSafe. Most failures are
 * printed and end as a null bitmap or a zero rotation rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

   /**
    * 获取缩放后的Bitmap
    *
    * @return 返回Bitmap
    */
   public static Bitmap loadScaledBitmap(Context context, int width, int height, Uri uri, Bitmap.Config preferredConfig) {
      // Two retries allow up to three full decodes, and the sample size doubles before each retry.
      int retries = 2;
      try {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // A bounds-only decode returns no pixels but fills outWidth and outHeight, which the
         // sample size is computed from.
         options.inJustDecodeBounds = true;
         //不分配内存选取合适的默认值
         options.inPreferredConfig = preferredConfig;

         //正常解码一遍，获取width和height
         decodeBitmap(context, uri, options);

         int rawHeight = options.outHeight;
         int rawWidth = options.outWidth;
         // BitmapFactory leaves the sizes negative when the bounds decode failed, so nothing is
         // decoded.
         if (rawWidth < 0 || rawHeight < 0) {
            return null;
         }
         // The larger requested side limits both sides, so a 720 by 1280 request is treated as
         // 1280 by 1280 whatever the source orientation.
         int maxSize = Math.round(Math.max(width, height));

         //Calculate a power of 2 inSampleSize so that half of each side
         //is no larger than the maxSize
         options.inSampleSize = calculateInSampleSize(maxSize, maxSize, rawWidth, rawHeight);

         //decode bitmap with inSampleSize set
         options.inJustDecodeBounds = false;
         // When every attempt runs out of memory this throws OutOfMemoryError, which the catch
         // below turns into null.
         Bitmap result = decodeBitmapWithRetry(context, uri, options, retries);
         if (result == null) {
            return null;
         }
         int orientation = readExifRotation(context, uri);
         if (orientation != 0) {
            Bitmap rotatedBitmap = rotateBitmap(result, orientation);
            // rotateBitmap hands back the source itself when it cannot allocate the turned copy,
            // so the source is recycled only when a distinct bitmap came back.
            if (rotatedBitmap != null && rotatedBitmap != result) {
               result.recycle();
               result = rotatedBitmap;
            }
         }
         return result;
      } catch (OutOfMemoryError e) {
         e.printStackTrace();
      }
      return null;
   }

   // Decode the given file with a suggested size. The size is only
   // suggested because the method will try to decode smaller
   // if there is not enough memory.
   public static Bitmap loadScaledBitmapFromPath(Context context, int width, int height, final String filePath) {
      int retries = 2;
      try {
         File file = new File(filePath);
         if (!file.exists()) {
            return null;
         }
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         //不分配内存选取合适的默认值
         options.inPreferredConfig = Bitmap.Config.RGB_565;

         //正常解码一遍，获取width和height
         try {
            // A failed bounds decode is only printed, and the negative-size check below then ends
            // the load.
            decodeBitmap(context, Uri.fromFile(file), options);
         } catch (Exception e) {
            e.printStackTrace();
         }

         int rawHeight = options.outHeight;
         int rawWidth = options.outWidth;
         if (rawWidth < 0 || rawHeight < 0) {
            return null;
         }
         //Calculate a power of 2 inSampleSize so that half of each side
         //is no larger than the requested size
         options.inSampleSize = calculateInSampleSize(width, height, rawWidth, rawHeight);
         //计算后sample大小，有时候可能会刚好大了，特别是在有些长图情况下，解出来的图里有一边比width height小了
         if (Float.compare((float) rawHeight / options.inSampleSize, height) < 0
               || (Float.compare((float) rawWidth / options.inSampleSize, width) < 0 && options.inSampleSize >= 2)) {
            // Example: a 1000 by 6000 image requested at 720 by 1280 gets 4, which would give 250
            // by 1500. The width is then under 720, so the size is halved to 2 and the decode
            // yields 500 by 3000.
            options.inSampleSize = options.inSampleSize / 2;
         }

         //decode bitmap with inSampleSize set
         options.inJustDecodeBounds = false;
         Bitmap result = decodeFileWithRetry(context, filePath, options, retries);
         if (result == null) {
            return null;
         }
         int orientation = readExifRotationFromPath(filePath);
         if (orientation != 0) {
            Bitmap rotatedBitmap = rotateBitmap(result, orientation);
            if (rotatedBitmap != null && rotatedBitmap != result) {
               result.recycle();
               result = rotatedBitmap;
            }
         }
         return result;
      } catch (OutOfMemoryError e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Doubles the sample size from 1 until both halved source sides, divided by it, fit the
    * requested sides. Example: a 4000 by 3000 source at 1080 by 1080 halves to 2000 by 1500, which
    * is too big at 1; at 2 they become 1000 and 750, so 2 is returned. Requested sizes that are
    * not positive, and sources already within the request, give 1.
    */
   public static int calculateInSampleSize(int reqWidth, int reqHeight, int width, int height) {
      int inSampleSize = 1;

      if (reqWidth > 0 && reqHeight > 0) {
         if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                || (halfWidth / inSampleSize) > reqWidth) {
               inSampleSize *= 2;
            }
         }
      } else {
         return 1;
      }

      return inSampleSize;
   }

   /**
    * Maps the EXIF orientation tag to degrees for rotateBitmap: 3 gives 180, 6 gives 90 and 8
    * gives 270. Every other value, including the default of 1 when the tag is absent, gives 0, as
    * do API levels 5 and below and any failure.
    */
   public static int readExifRotation(Context context, Uri uri) {
      if (android.os.Build.VERSION.SDK_INT <= 5) {
         return 0;
      }
      InputStream is = null;
      try {
         is = context.getContentResolver().openInputStream(uri);
         if (is != null) {
            android.support.media.ExifInterface exif = new android.support.media.ExifInterface(is);
            int orientation = exif.getAttributeInt("Orientation", 1);
            switch (orientation) {
               case 3:
                  return 180;
               case 6:
                  return 90;
               case 8:
                  return 270;
               default:
                  return 0;
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
      } finally {
         if (is != null) {
            try {
               is.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
      return 0;
   }

   /**
    * Same mapping and the same 0 on failure as readExifRotation, but it reads the file at the path
    * directly.
    */
   public static int readExifRotationFromPath(String path) {
      if (android.os.Build.VERSION.SDK_INT <= 5) {
         return 0;
      }
      try {
         android.support.media.ExifInterface exifReader = new android.support.media.ExifInterface(path);
         int orientation = exifReader.getAttributeInt("Orientation", 1);
         switch (orientation) {
            case 3:
               return 180;
            case 6:
               return 90;
            case 8:
               return 270;
            default:
               return 0;
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
      return 0;
   }

   /**
    * Makes up to three allocation attempts, each retry preceded by two System.gc calls, and
    * returns null if all three fail. gcDone marks that an attempt threw, so the third attempt runs
    * only if the second also failed.
    */
   public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
      Bitmap result = null;
      boolean gcDone = false;

      try {
         result = Bitmap.createBitmap(width, height, config);
         gcDone = false;
      } catch (Throwable e) {
         gcDone = true;
         e.printStackTrace();
      }

      if (result != null && !gcDone) {
         return result;
      }

      System.gc();
      System.gc();

      try {
         result = Bitmap.createBitmap(width, height, config);
         gcDone = false;
      } catch (Throwable e) {
         e.printStackTrace();
      }

      if (result == null || gcDone) {
         System.gc();
         System.gc();
         try {
            result = Bitmap.createBitmap(width, height, config);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

      return result;
   }

   /**
    * Each OutOfMemoryError doubles inSampleSize in the caller's options and uses up one retry.
    * With 2 retries and a start size of 2, it decodes at 2, 4 and 8 and then throws
    * OutOfMemoryError. A null decode or any other exception ends at once with null.
    */
   private static final Bitmap decodeFileWithRetry(Context context, String filePath, final BitmapFactory.Options options,
                                                   int retries) {
      Bitmap bitmap = null;
      do {
         try {
            // decodeBitmap does not catch OutOfMemoryError, so it reaches the handler below.
            bitmap = decodeBitmap(context, Uri.fromFile(new File(filePath)), options);
            if (bitmap == null) {
               return null;
            }
         } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            options.inSampleSize *= 2;
            retries--;
         } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
         } catch (SecurityException e) {
            e.printStackTrace();
            return null;
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      } while (bitmap == null && retries >= 0);

      if (bitmap == null) {
         throw new OutOfMemoryError();
      }
      return bitmap;
   }

   /**
    * Any Throwable, out-of-memory included, ends as null.
    */
   public static Bitmap decodeResource(Resources res, int resId) {
      try {
         return BitmapFactory.decodeResource(res, resId);
      } catch (Throwable throwable) {
         throwable.printStackTrace();
      }
      return null;
   }

   /**
    * Opens the URI through the content resolver and decodes with the caller's options, so
    * bounds-only options give null with just the sizes filled in. Open and read errors are printed
    * and give null, while OutOfMemoryError propagates to the retry helpers.
    */
   public static Bitmap decodeBitmap(Context context, Uri uri, final BitmapFactory.Options options) {
      InputStream is = null;
      try {
         is = context.getContentResolver().openInputStream(uri);
         Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
         is.close();
         return bitmap;
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (NullPointerException e) {
         e.printStackTrace();
      } catch (SecurityException e) {
         e.printStackTrace();
      } finally {
         if (is != null) {
            try {
               is.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      return null;
   }

   /**
    * Works like decodeFileWithRetry: the sample size doubles after each OutOfMemoryError, other
    * failures return null at once, and it throws once the retries are used up.
    */
   public static Bitmap decodeBitmapWithRetry(Context context, Uri uri, final BitmapFactory.Options options,
                                              int retries) {
      Bitmap bitmap = null;
      do {
         try {
            bitmap = decodeBitmap(context, uri, options);
            if (bitmap == null) {
               return null;
            }
         } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            options.inSampleSize *= 2;
            retries--;
         } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
         } catch (SecurityException e) {
            e.printStackTrace();
            return null;
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      } while (bitmap == null && retries >= 0);

      if (bitmap == null) {
         throw new OutOfMemoryError();
      }
      return bitmap;
   }

   /**
    * Turns the bitmap about its centre and shifts it back to positive coordinates; a quarter turn
    * swaps the sides. Example: a 400 by 300 bitmap at 90 degrees is moved by minus 200 and minus
    * 150, turned, then moved by 150 and 200, giving 300 by 400. A null bitmap or an angle that is
    * not a multiple of 90 gives null.
    */
   public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
      if (bitmap == null || degree % 90 != 0) return null;
      int rotatedWidth = 0, rotatedHeight = 0;
      if (degree % 180 != 0) {
         rotatedWidth = bitmap.getHeight();
         rotatedHeight = bitmap.getWidth();
      } else {
         rotatedWidth = bitmap.getWidth();
         rotatedHeight = bitmap.getHeight();
      }
      Bitmap result = null;
      Matrix matrix = new Matrix();
      matrix.postTranslate(0 - bitmap.getWidth() / 2f, 0 - bitmap.getHeight() / 2f);
      matrix.postRotate(degree);
      matrix.postTranslate(rotatedWidth / 2f, rotatedHeight / 2f);
      result = transformBitmap(bitmap, matrix);
      return result;
   }

   /**
    * With no matrix or the identity it makes a plain copy of the same size. Otherwise the source
    * rectangle is mapped through the matrix to size the output, and the canvas is shifted by the
    * mapped left and top so that the content lands inside the new bitmap. If that allocation
    * fails, the source itself is returned.
    */
   public static Bitmap transformBitmap(Bitmap src, final Matrix m) {
      int deltaX = 0;
      int deltaY = 0;
      int w = src.getWidth();
      int h = src.getHeight();
      final Rect src1 = new Rect(deltaX, deltaY, w + deltaX, h + deltaY);
      final RectF dst = new RectF(0, 0, w, h);
      Bitmap.Config config = src.getConfig();
      // A source that reports no config is copied as ARGB_8888.
      if (config == null) {
         config = Bitmap.Config.ARGB_8888;
      }
      Bitmap b2;
      if (m == null || m.isIdentity()) {
         b2 = Bitmap.createBitmap(w, h, config);
         Canvas canvas = new Canvas(b2);
         canvas.drawBitmap(src, src1, dst, null);
      } else {
         RectF deviceR = new RectF();
         m.mapRect(deviceR, dst);
         w = Math.round(deviceR.width());
         h = Math.round(deviceR.height());
         b2 = createBitmapSafe(w, h, config);
         if (b2 == null) {
            return src;
         }
         Canvas canvas = new Canvas(b2);
         canvas.translate(-deviceR.left, -deviceR.top);
         canvas.concat(m);
         Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
         canvas.drawBitmap(src, src1, dst, paint);
      }
      return b2;
   }
}
