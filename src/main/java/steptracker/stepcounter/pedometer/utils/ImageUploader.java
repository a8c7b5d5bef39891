/*
 * Uploads one file as a multipart/form-data POST on a new thread and reports the outcome through
 * an optional UploadCallback. uploadInBackground builds a File from the stored path and passes it
 * to postFile with the same URL literal as the uploadUrl field. postFile writes a "filetype" part
 * with the value png and an "upfile" part holding the file bytes, then reads the reply. A 200
 * reply with a non-empty "imageurl" string goes to onSuccess; any other outcome after the request
 * starts goes to onError. Callbacks run on the worker thread, not the caller's.
 */
package steptracker.stepcounter.pedometer.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public class ImageUploader {
    private final String charset = "utf-8";
    private final String failFlag = "0";
    private String filePath;
    private final String successFlag = "1";
    private final int timeoutMs = 10000;
    private final String uploadTag = "uploadFile";
    private final String uploadUrl = "https://upload.example/file/store";
    /**
     * May be null; each callback call below is guarded.
     */
    private UploadCallback callback;

    public interface UploadCallback {
        void onSuccess(String str);

        void onError(String str);
    }

    public ImageUploader(String filePath, UploadCallback callback) {
        this.filePath = filePath;
        this.callback = callback;
    }

    /**
     * Returns "1" only after a 200 body was read, even if no URL came back; a null or missing file
     * or a network error before the response returns "0", the network error with onError.
     */
    private String postFile(File file, String targetUrl) {
        // A fresh random boundary per request, so it is very unlikely to occur inside the file
        // bytes and end the part early.
        String BOUNDARY = UUID.randomUUID().toString();
        String LINE_END = "\r\n";
        String CHARSET = "utf-8";
        HttpURLConnection connection = null;
        OutputStream out = null;
        DataOutputStream dos = null;
        FileInputStream fi = null;
        InputStreamReader inStream = null;
        try {
            connection = (HttpURLConnection) new URL(targetUrl).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", CHARSET);
            connection.setRequestProperty("connection", "keep-alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            // openConnection does not contact the server, so a null file returns here without
            // sending anything and without calling any callback.
            if (file == null) {
                return "0";
            }
            out = connection.getOutputStream();
            dos = new DataOutputStream(out);
            StringBuffer sb = new StringBuffer();
            sb.append("--").append(BOUNDARY).append("\r\n");
            sb.append(("Content-Disposition:form-data;name=\"filetype\"" + "\r\n") + "\r\n");
            sb.append("png" + "\r\n");
            sb.append("--").append(BOUNDARY).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + file.getName() + "\"" + "\r\n");
            sb.append(("Content-Type: application/octet-stream; charset=" + CHARSET) + "\r\n");
            // This blank line ends the upfile headers; the raw file bytes follow directly.
            sb.append(LINE_END);
            Log.e("--param--", sb.toString());
            // getBytes() uses the platform default charset, which is how a non-ASCII file name
            // gets encoded.
            dos.write(sb.toString().getBytes());
            fi = new FileInputStream(file);
            // Streams the file in 1 KB chunks, so it is never fully loaded into memory.
            byte[] buf = new byte[1024];
            while (true) {
                int len = fi.read(buf);
                if (len == -1) {
                    break;
                }
                dos.write(buf, 0, len);
            }
            // The CRLF ends the file content, then "--boundary--" closes the whole body.
            dos.write(LINE_END.getBytes());
            dos.write(("--" + BOUNDARY + "--" + LINE_END).getBytes());
            dos.flush();
            // Sends the request if needed and blocks for the reply, within the 10-second connect
            // and read timeouts.
            int res = connection.getResponseCode();
            Log.e("uploadFile", "response code:" + res);
            // A non-200 reply passes its code as the error text, e.g. "404", and its body is never
            // read.
            if (res != 200) {
                if (this.callback != null) {
                    this.callback.onError("" + res);
                }
                return "0";
            }
            // Reads the reply with the platform default charset in 8 KB chunks until end of
            // stream.
            inStream = new InputStreamReader(connection.getInputStream());
            char[] bufferChar = new char[8192];
            sb = new StringBuffer();
            while (true) {
                int charlen = inStream.read(bufferChar);
                if (charlen == -1) {
                    break;
                }
                sb.append(bufferChar, 0, charlen);
            }
            String result = sb.toString();
            String resultUrl = "";
            try {
                // A reply that is not JSON, or has no "imageurl", leaves resultUrl empty, and that
                // case reaches onError below.
                resultUrl = new JSONObject(result).getString("imageurl");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("--result--", result + "--");
            if (this.callback != null) {
                if (!TextUtils.isEmpty(resultUrl)) {
                    this.callback.onSuccess(resultUrl);
                } else {
                    this.callback.onError("url为空");
                }
            }
            return "1";
        } catch (IOException e) {
            // MalformedURLException included: a network error is reported like a failed reply.
            e.printStackTrace();
            if (this.callback != null) {
                // String.valueOf turns a null message into "null", so onError is never passed
                // null.
                this.callback.onError(String.valueOf(e.getMessage()));
            }
            return "0";
        } finally {
            // All the closes share one try, so an exception from one skips the closes and the
            // disconnect after it.
            try {
                if (out != null) {
                    out.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (fi != null) {
                    fi.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once and discards postFile's result string, so callers learn the outcome only
     * through the callback.
     */
    public void uploadInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // new File does not check the path; a missing file fails at postFile's
                // FileInputStream and is reported through onError.
                ImageUploader.this.postFile(new File(ImageUploader.this.filePath), "https://upload.example/file/store");
            }
        }).start();
    }
}
