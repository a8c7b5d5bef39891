/*
 * Asks the system media scanner to index one file. It falls back to the scan-file broadcast when
 * starting the scan throws, or when the scan reports a null URI or an empty path.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class MediaScanHelper {

   public static void scanFile(final Context context, final String path) {
      try {
         MediaScannerConnection.scanFile(context, new String[] {path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
               // This listener runs after the scan finishes, so the fallback broadcast can be sent
               // some time after scanFile has returned.
               if (uri == null || TextUtils.isEmpty(scannedPath)) {
                  sendScanBroadcast(context, path);
                  Log.e("MediaLibraryUtils", "scannerFile failed: use send broadcast scan file");
               }
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
         Log.e("MediaLibraryUtils", "scannerFile occur exception: use send broadcast scan file");
         sendScanBroadcast(context, path);
      }
   }

   public static void sendScanBroadcast(Context context, final String path) {
      try {
         // The path is appended to the file scheme unchanged, so only an absolute path gives a
         // usable URI.
         Uri mediaURI = Uri.parse("file://" + path);
         Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaURI);
         context.sendBroadcast(scanner);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
