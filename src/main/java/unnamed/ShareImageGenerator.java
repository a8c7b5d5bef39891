/*
 * Renders the editor's current composition into a square JPEG and saves it to a folder taken from
 * the shared editor state. generate starts at 1920 pixels, and renderImage stores the canvas size
 * and the canvas-to-screen scale in fields that the draw methods read. It fills the canvas white
 * and then draws the background, texts, stickers and the layer's text and sticker. An
 * OutOfMemoryError restarts the render at the next smaller size. The callback receives the saved
 * path, which is null if saving failed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShareImageGenerator {

   public interface SaveCallback {
      void onImageSaved(final String fileName);
   }
   /**
    * Sizes are in descending order, and the fallback takes the first entry smaller than the size
    * that failed.
    */
   public final int[] sizeSteps = { 1920, 1024, 720, 540, 360 };
   int canvasWidth;
   int canvasHeight;
   /**
    * Ratio of output width to screen width, applied to the editor matrix, text sizes and layer
    * sticker; a 1920 canvas on a 1080-pixel screen gives about 1.78.
    */
   float scale = 1f;

   private String createFileName() {
      return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
   }

   private String saveBitmap(final Bitmap bitmap, SaveCallback callback) {
      try {
         // The folder comes from the editor state's text field, and the image is written as JPEG
         // at quality 100.
         File file = new File(EditorState.getInstance().text
            + "/" + createFileName() + ".jpg");
         FileOutputStream fos = new FileOutputStream(file);
         bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
         return file.getAbsolutePath();
      } catch (Exception e){
         e.printStackTrace();
      }
      return null;
   }

   private void renderImage(Context context, int size, SaveCallback callback) {
      try {
         canvasHeight = size;
         canvasWidth = size;
         scale = (float) canvasWidth / context.getResources().getDisplayMetrics().widthPixels;

         Bitmap outBitmap = BitmapUtils.createBitmapSafe(size, size, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(outBitmap);
         Paint paint = new Paint();
         {
            paint.setColor(0xffffffff);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, size, size, paint);
         }
         // The order is white fill, background, then overlays, so each later layer paints over the
         // earlier ones.
         drawBackground(context, canvas, paint);
         drawOverlays(context, canvas, paint);

         String filename = saveBitmap(outBitmap, callback);
         Log.e("share_log", String.valueOf(filename));
         if(callback != null)
            callback.onImageSaved(filename);

      } catch (OutOfMemoryError e) {
         e.printStackTrace();
         // 360 is the last step, so running out of memory there is thrown rather than retried; a
         // full fallback goes 1920, 1024, 720, 540, then 360.
         if (size == 360) {
            throw new OutOfMemoryError("Try all size but still OOM");
         }
         // retry with the next smaller size
         for (int i = 0; i < sizeSteps.length; i ++) {
            if (sizeSteps[i] < size) {
               // The nested render saves and calls the callback itself, so this frame returns
               // straight after it.
               renderImage(context, sizeSteps[i], callback);
               return;
            }
         }
      }
   }

   private void drawBackground(Context context, Canvas canvas, Paint paint) {
      PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
      Bitmap backgroundBitmap = null;
      if(EditorState.getInstance().imageUri  != null) {
         // An image URI takes priority over the background bitmap in memory.
         backgroundBitmap = BitmapUtils.loadScaledBitmap(context, canvasWidth, canvasWidth,
                 EditorState.getInstance().imageUri, Bitmap.Config.ARGB_8888);
      } else {
         backgroundBitmap = EditorState.getInstance().background;
      }

      float[] arr = new float[9];
      EditorState.getInstance().matrix.getValues(arr);
      // Only the scale entries (0 and 4) and the translation entries (2 and 5) are multiplied, so
      // a 100-pixel offset on screen becomes about 178 on a 1920 canvas; skew and perspective
      // entries are kept.
      arr[0] *= scale;
      arr[4] *= scale;
      arr[2] *= scale;
      arr[5] *= scale;
      Matrix matrix = new Matrix();
      matrix.reset();
      matrix.setValues(arr);

      paint.reset();
      paint.setFilterBitmap(true);
      paint.setAntiAlias(true);
      canvas.setDrawFilter(drawFilter);
      if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
         canvas.drawBitmap(backgroundBitmap, matrix, paint);
      }
   }

   /**
    * x and y are fractions of the canvas. A non-negative x puts the text's left edge at x times
    * the width. A negative x puts its right edge at x + 1 times the width, so -0.1 on 1920 ends
    * the text at 1728. y places the descent line in the same way, and when both are 0 the baseline
    * sits at the origin.
    */
   private void drawText(Context context, Canvas canvas, Paint paint, final TextItem text) {
      if (text == null) return;
      paint.reset();
      paint.setAntiAlias(true);
      paint.setColor(text.color);

      float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, text.textSize, context.getResources().getDisplayMetrics());

      paint.setTextSize(textSizePx * scale);
      if (text.typeface != null) {
         paint.setTypeface(text.typeface);
      }
      float x = 0.0f;
      float y = 0.0f;
      if (text.x == 0.0f && text.y == 0.0f) {
         x = 0.0f;
         y = 0.0f;
      } else {
         if (text.x >= 0.0f) {
            x = canvasWidth * text.x;
         } else {
            float x0 = text.x + 1.0f;
            float textWidth = paint.measureText(text.text);
            x = canvasWidth * x0 - textWidth;
         }
         if (text.y >= 0.0f) {
            y = canvasHeight * text.y - paint.getFontMetrics().descent;
         } else {
            float y0 = text.y + 1.0f;
            y = canvasHeight * y0 - paint.getFontMetrics().descent;
         }
      }
      canvas.drawText(text.text, x, y, paint);
   }

   private void drawOverlays(Context c, Canvas canvas, Paint paint) {
      ArrayList<TextItem> texts = EditorState.getInstance().texts;
      if(texts != null) {
         for (TextItem textElement : texts) {
            drawText(c, canvas, paint, textElement);
         }
      }
      ArrayList<Sticker> stickers = EditorState.getInstance().stickers;
      if(stickers != null) {
         for (Sticker sticker : stickers) {
            float x = sticker.x * canvasWidth;
            float y = sticker.y * canvasHeight;
            canvas.drawBitmap(sticker.bitmap, x, y, paint);
         }
      }

      LayerItem layer = EditorState.getInstance().layer;
      if (layer == null) return;
      TextItem layerText = layer.text;
      if ( layerText != null) {
         drawText(c, canvas, paint, layer.text);
      }
      // The layer sticker's position comes from the layer text, so it is drawn only when both
      // exist.
      if (layer.sticker == null || layerText == null) return;
      Bitmap stickerBitmap = layer.sticker.bitmap;
      stickerBitmap = scaleBitmap(stickerBitmap, scale, scale);
      if (stickerBitmap == null) return;

      float x = 0.0f;
      float y = 0.0f;
      float baseline = 0.0f;
      if (layerText.x == 0.0f && layerText.y == 0.0f) {
         x = 0.0f;
         y = 0.0f;
      } else {
         // paint still holds the layer text's size and typeface from drawText, so measureText and
         // the font metrics here describe that text; x becomes its horizontal centre.
         if (layerText.x >= 0.0f) {
            float x0 = layerText.x;
            float x1 = canvasWidth * x0;
            x = (float) (x1 + (paint.measureText(layerText.text)/2f));
         } else {
            float x1 = layerText.x + 1.0f;
            float x2 = canvasWidth * x1;
            x = (float) (x2 - (paint.measureText(layerText.text)/2f));
         }
      }
      // place the sticker just above the layer text
      baseline = ((layerText.y >= 0.0f ? layerText.y : layerText.y + 1.0f) - 0.01875f) * canvasHeight - paint.getFontMetrics().descent + paint.getFontMetrics().ascent + paint.getFontMetrics().leading;

      // The baseline is the text's top line raised by 0.01875 of the canvas height; y = 0.5 on
      // 1920 starts from 924 before the font metrics are applied. The sticker is centred on x, and
      // its bottom edge sits on that line.
      x = x -(stickerBitmap.getWidth()/2f);
      y = baseline - stickerBitmap.getHeight();
      paint.reset();
      paint.setAntiAlias(true);
      canvas.drawBitmap(stickerBitmap, x, y, paint);
      stickerBitmap.recycle();
   }

   /**
    * The output size is the source size times each factor, truncated to whole pixels; null is
    * returned when allocation fails even after createBitmapSafe's retries.
    */
   public Bitmap scaleBitmap(Bitmap origin, float scaleX, float scaleY) {
      Bitmap outputBitmap = BitmapUtils.createBitmapSafe((int) (origin.getWidth() * scaleX), (int) (origin.getHeight() * scaleY),
              Bitmap.Config.ARGB_8888);
      if (outputBitmap == null) {
         return null;
      }

      Canvas canvas = new Canvas(outputBitmap);
      Matrix transformation = new Matrix();
      transformation.postScale(scaleX, scaleY);
      canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setFilterBitmap(true);
      canvas.drawBitmap(origin, transformation, paint);

      return outputBitmap;
   }

   public void generate(Context c, SaveCallback callback) {
      renderImage(c, 1920, callback);
   }
}
