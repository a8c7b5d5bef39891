/*
 * Fetches a guide zip by POSTing device details to a server, unpacks it, and turns its info.json
 * into lists of guide steps. downloadGuideZip is the entry point: it returns early on an empty
 * magic value, an existing zip or a running download, then on a background thread calls
 * postForFile into tmp.zip, renames it to the final name and unzips it with overwrite, reporting
 * through EventTracker and the callback. postForFile builds its body with buildRequestParams.
 * Later, readGuideInfo unzips the instruction zip without overwrite and parses info.json, and
 * parseGuideSteps picks one array from it by step type and fills the caller's list. The
 * downloading flag is instance state shared by the calling thread and the worker thread.
 */
package com.cylalor.permissionguide.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cylalor.permissionguide.widget.viewpager.GuideStep;

public class GuideDownloader {
    /**
     * Mutable static target of the POST in downloadGuideZip, read when the worker thread runs.
     */
    public static String guideDataUrl = "https://guides.vendor.example/download/guidedata";

    private static GuideDownloader instance;
    /**
     * Set by downloadGuideZip before its worker starts and cleared by the worker at the end of
     * run, so a second call during a download returns without doing anything.
     */
    private boolean downloading = false;
    /**
     * buildRequestParams uses these keys by index, so reordering them changes which value goes
     * under which key.
     */
    private final String[] jsonKeys = {
            "loc",      //country
            "tzo",      //timezone
            "lan",      //language
            "suc",
            "ron",      //resolution
            "ven",      //version
            "pve",      //android_version
            "apm",      //package_name
            "density",  //density
            "model",  //model
            "device",  //device
            "magic"//magic
    };

    private GuideDownloader() {

    }

    public synchronized static GuideDownloader getInstance() {
        if (instance == null) {
            instance = new GuideDownloader();
        }

        return instance;
    }

    /**
     * Produces a form body of the shape "version=2&data={...}", with the JSON text appended as is.
     */
    private String buildRequestParams(Context context, String magic) {

        JSONObject param = new JSONObject();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 by 1920 display gives "1080X1920".
        String resolution = dm.widthPixels + "X" + dm.heightPixels;
        // Stays 0 when the package lookup fails, and the request is still built.
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            param.put(jsonKeys[0], Locale.getDefault().getCountry());
            String timezone = "";
            // The "Z" pattern gives the zone offset as sign plus four digits, such as "+0800" or
            // "-0500".
            SimpleDateFormat formatter = new SimpleDateFormat("Z", Locale.ENGLISH);
            timezone = formatter.format(System.currentTimeMillis());

            // The sign becomes a letter: "+0800" is sent as "p0800" and "-0500" as "n0500".
            if (timezone.startsWith("-")) {
                timezone = timezone.replace("-", "n");
            } else if (timezone.startsWith("+")) {
                timezone = timezone.replace("+", "p");
            }
            param.put(jsonKeys[1], timezone);
            param.put(jsonKeys[2], Locale.getDefault().getLanguage());
            // The "suc" key is always sent as the constant 0.
            param.put(jsonKeys[3], 0);
            param.put(jsonKeys[4], resolution);
            param.put(jsonKeys[5], version);
            param.put(jsonKeys[6], Build.VERSION.SDK_INT);
            param.put(jsonKeys[8], dm.density);
            param.put(jsonKeys[7], context.getPackageName());
            param.put(jsonKeys[9], Build.MODEL);
            param.put(jsonKeys[10], Build.DEVICE);
            param.put(jsonKeys[11], magic);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String paramStr = param.toString();
        String dataStr = new StringBuffer()
                .append("version=2")
                .append("&data=").append(paramStr)
                .toString();

        return dataStr;
    }

    /**
     * Returns true only when some Wi-Fi or mobile network reports connected; other network types
     * are ignored, and any exception gives false.
     */
    public static  boolean isNetworkAvailable(Context context) {
        boolean bRet = false;
        try {
            ConnectivityManager connectMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectMgr != null) {
                NetworkInfo[] netinfos = connectMgr.getAllNetworkInfo();
                if (netinfos != null) {
                    for (int i = 0; i < netinfos.length; ++i) {
                        if (netinfos[i] != null && ((netinfos[i].getType() == ConnectivityManager.TYPE_WIFI)
                                || (netinfos[i].getType() == ConnectivityManager.TYPE_MOBILE))) {
                            if (netinfos[i].isConnected()) {
                                bRet = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /***
     * Downloads a file by POST request and saves it to the given file.
     */
    public String postForFile(Context mContext, String url, String magic, File downloadFile) {

        // Returns the absolute path only after an HTTP 200 whose body was fully written. Any other
        // status, or an exception, returns null, and on an exception the partly written file is
        // deleted.
        FileOutputStream fos = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection httpConn = null;
        try {
            URL uri = new URL(url);
            httpConn = (HttpURLConnection) uri.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            // Connect and read timeouts are 10 seconds each.
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(10000);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConn.setRequestProperty("Charset", "utf-8");

            String pdata = buildRequestParams(mContext, magic);

            if (null != pdata) {
                outputStream = httpConn.getOutputStream();
                // getBytes uses the platform default charset for the form body.
                outputStream.write(pdata.getBytes());
                // getResponseCode completes the request and blocks until the status line arrives.
                int status = httpConn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {

                    if (!downloadFile.exists() || downloadFile.length() == 0) {
                        downloadFile.createNewFile();
                    }

                    inputStream = httpConn.getInputStream();
                    // FileOutputStream truncates an existing file, so a leftover tmp.zip from an
                    // earlier attempt is replaced, not appended to.
                    fos = new FileOutputStream(downloadFile);
                    int read = -1;
                    byte[] buffer = new byte[1024 * 8];
                    while ((read = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                    fos.flush();

                    // The finally block still runs before this value is returned, closing the
                    // streams and disconnecting.
                    return downloadFile.getAbsolutePath();
                }
            }
        } catch (final Exception | Error e) {
            // The file stream is closed before the delete below; the second close in finally has
            // no further effect on it.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Closed outside the preceding try, so it is closed even when closing the connection
            // streams throws.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Unzips the instruction zip into guideDir without overwrite, then reads guideDir/info.json
     * whole. A missing zip, missing info.json or invalid JSON yields an empty JSONObject, so
     * callers get an object rather than null.
     */
    public JSONObject readGuideInfo(File guideDir) {
        JSONObject object = null;
        try {
            File zipFile = new File(guideDir, getInstructionZipName());
            // With overwrite off, files already extracted are kept unless their length differs
            // from the zip entry's size.
            unzip(zipFile, guideDir, false);
            File infoFile = new File(guideDir, "info.json");
            FileReader reader = new FileReader(infoFile);
            StringWriter sw = new StringWriter(4096);
            char[] buffer = new char[4096];
            int size = -1;
            while ((size = reader.read(buffer)) != -1) {
                sw.write(buffer, 0, size);
            }
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String json = sw.toString();
            object = new JSONObject(json);
        } catch (Throwable e) {
            e.printStackTrace();
            // The object is assigned only after parsing succeeds, so any failure falls back to an
            // empty object here.
            if (object == null) {
                object = new JSONObject();
            }
        }
        return object;
    }

    /**
     * Both methods are called on the download worker thread, not on the thread that called
     * downloadGuideZip.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * Returns with no callback when magic is empty, when the target zip already exists, or when a
     * download is running. If no network is available, the worker ends without calling back
     * either.
     */
    public void downloadGuideZip(final Context context, final String directory, final String name, final String magic, final DownloadCallback callback) {
        if (TextUtils.isEmpty(magic)) {
            return;
        }

        final File guideZip = new File(directory, name);

        if (guideZip.exists()) {
            return;
        }

        Log.d("PG_UTILS", "downLoadGuideZip started " + downloading);
        // The flag is checked and set on the calling thread; the worker clears it.
        if (downloading) {
            return;
        }
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("PG_UTILS", "downLoadGuideZip thread started");

                File folder = new File(directory);
                // Creates the whole directory chain before tmp.zip is written inside it.
                if (!folder.exists()) {
                    folder.mkdirs();
                    if (!folder.isDirectory()) {
                        folder.mkdirs();
                    }
                }
                String zipPath = null;
                // Without Wi-Fi or mobile connectivity nothing is tracked or reported, and the
                // flag is simply cleared.
                if (isNetworkAvailable(context)) {
                    EventTracker.getInstance().trackEvent(context, "Downloader", "start", magic, null);
                    // The download goes to tmp.zip and is renamed only afterwards, so an existing
                    // final zip, checked above, means the download finished. A failed post returns
                    // null, so no rename happens and the failure branch runs.
                    File tmp = new File(folder, "tmp.zip");
                    Log.d("PG_UTILS", "downLoadGuideZip downloadFile");
                    String path = postForFile(context, guideDataUrl, magic, tmp);
                    Log.d("PG_UTILS", "downLoadGuideZip downloadFile " + (path != null));

                    // If renameTo fails, the result is treated as a download failure and tmp.zip
                    // stays on disk.
                    if (path != null && tmp.renameTo(guideZip)) {
                        zipPath = guideZip.getAbsolutePath();
                    }

                    if (zipPath != null) {
                        EventTracker.getInstance().trackEvent(context, "Downloader", "download-success", magic, null);
                        try {
                            Log.d("PG_UTILS", "downLoadGuideZip unzip");
                            // Overwrite is on, so the newly downloaded entries replace any files
                            // extracted earlier.
                            unzip(new File(zipPath), folder, true);
                            EventTracker.getInstance().trackEvent(context, "Downloader", "unzip-success", magic, null);
                            Log.d("PG_UTILS", "downLoadGuideZip unzip done");
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            // Deleting the zip lets the next call download again, since the
                            // existence check above would otherwise skip it; files already
                            // extracted stay in the folder.
                            guideZip.delete();
                            EventTracker.getInstance().trackEvent(context, "Downloader", "unzip-failed", magic, null);
                            if (callback != null) {
                                callback.onFailure("File unzip error");
                            }
                        }
                    } else {
                        EventTracker.getInstance().trackEvent(context, "Downloader", "download-failed", magic, null);
                        if (callback != null) {
                            callback.onFailure("File download error");
                        }
                    }
                }
                // Reached after success, failure and no-network paths alike, so a later call can
                // start a new download.
                downloading = false;
            }
        }).start();
    }

    /**
     * Extracts every entry under targetDir, creating parent directories, and throws IOException
     * for an entry that would land outside it. Entries extracted before a failure stay on disk.
     */
    public void unzip(File file, File targetDir, boolean overwrite) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            String targetPath = targetDir.getCanonicalPath();
            // A trailing separator keeps a sibling with a shared prefix out: with target
            // "/data/guide", a path "/data/guide2/x" does not start with "/data/guide/" and is
            // rejected.
            String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                File localFile = new File(targetDir, ze.getName());
                String localPath = localFile.getCanonicalPath();
                // An entry named "../x" resolves to the target's parent and is rejected, which
                // aborts the whole extraction.
                if (!localPath.equals(targetPath) && !localPath.startsWith(targetPrefix)) {
                    throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                }
                // Directory entries create themselves; file entries create their parent, so
                // archives with no explicit directory entries still extract.
                File parent = ze.isDirectory() ? localFile : localFile.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + parent.getAbsolutePath());
                }
                if (ze.isDirectory())
                    continue;
                // getSize() is -1 when the archive does not record the size, which never equals a
                // file length, so such files are always rewritten.
                if (overwrite || !localFile.exists() || localFile.length() != ze.getSize()) {
                    FileOutputStream fout = new FileOutputStream(localFile);
                    try {
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                    } finally {
                        fout.close();
                    }
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Parses the guide steps of the given type from the guide info JSON.
     * Clears the list if an entry is invalid or its image file is missing.
     */
    public void parseGuideSteps(JSONObject jsonObject, List<GuideStep> steps, File rootPath, int step) {
        // Any false result clears the whole list, including steps added by earlier entries and any
        // items the caller put in before the call.
        boolean result = true;
        try {
            // fails with JSONException if the version field is missing
            jsonObject.getInt("version");
            JSONArray jsonArray = null;

            // Step 0 selects "over_lay", 1 selects "protect_app" and 2 selects "auto_start"; any
            // other value leaves jsonArray null, and the list is left unchanged.
            switch (step) {
                case 0:
                    jsonArray = jsonObject.optJSONArray("over_lay");
                    break;
                case 1:
                    jsonArray = jsonObject.optJSONArray("protect_app");
                    break;
                case 2:
                    jsonArray = jsonObject.optJSONArray("auto_start");
                    break;
            }

            // A missing array is not an error, so the list keeps its prior contents.
            if (jsonArray != null) {
                // get data from json object
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (!object.has("step")) {
                        result = false;
                        break;
                    }
                    // A missing "image" or "title", or a non-integer "step", throws JSONException,
                    // which also clears the list.
                    String imageName = object.getString("image");
                    File file = new File(rootPath, imageName);
                    // The image must already exist as a regular file under rootPath, for example
                    // after unzip has extracted it.
                    if (!file.isFile()) {
                        result = false;
                        break;
                    }
                    steps.add(new GuideStep(object.getInt("step"),
                            object.getString("title"),
                            file.getAbsolutePath()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        if (!result) {
            steps.clear();
        }
    }

    /**
     * Name of the zip that readGuideInfo unpacks inside guideDir.
     */
    public String getInstructionZipName() {
        return "guide_instruction.zip";
    }

    public String getGuidanceZipName() {
        return "guidance.zip";
    }
}
