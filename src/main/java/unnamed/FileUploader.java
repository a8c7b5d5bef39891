/*
 * Uploads one local file to a fixed HTTP endpoint as a hand-built multipart/form-data POST on a
 * background thread, then reports the outcome through an UploadCallback. The constructor stores
 * the path and callback. startUpload starts a new thread that wraps the path in a File and calls
 * doUpload. doUpload writes the request, streams the file, reads the whole reply and takes the
 * "imageurl" field from it as JSON. The callback runs on that background thread, so UI callers
 * must post back themselves. startUpload discards the string doUpload returns, so only the
 * callback carries the result.
 */
package unnamed;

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

public class FileUploader {
    private final String uploadUrl = "https://uploads.example/file/store";
    private final String uploadAction = "uploadFile";
    /**
     * Used for both the connect and the read timeout, so a stalled server can hold the upload
     * thread for up to 10 seconds in each phase.
     */
    private final int timeoutMs = 10000;
    private final String charsetName = "utf-8";
    /**
     * filePath and callback are set once by the constructor and never validated; callback may be
     * null, and every use of it below is null-checked.
     */
    private String filePath;
    private UploadCallback callback;
    /**
     * doUpload returns these codes. successCode means a 200 reply was read, even when the reply
     * held no URL and onError was called.
     */
    private final String successCode = "1";
    private final String failureCode = "0";
    /**
     * onSuccess only ever receives a non-empty URL. onError receives the HTTP status as text (e.g.
     * "404"), an IOException message, or a fixed message when the reply had no URL.
     */
    public interface UploadCallback{
        void onSuccess(String imageUrl);
        void onError(String message);
    }


    public FileUploader(String filePath, UploadCallback callback){
        this.filePath = filePath;
        this.callback = callback;
    }

    /**
     * When file is null, nothing is written and no callback fires; the method falls through to the
     * finally block and returns failureCode.
     */
    private String doUpload(File file, String requestUrl){
        // A fresh random boundary for each call; the header on the Content-Type line and every
        // delimiter in the body must use this same value.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";
        String CHARSET = "utf-8";

        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        FileInputStream fis = null;
        OutputStream os = null;
        InputStreamReader isr = null;
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 设置读取超时为10秒
            conn.setReadTimeout(timeoutMs);
            conn.setConnectTimeout(timeoutMs);
            // doOutput must be true, or getOutputStream below throws; together with
            // setRequestMethod this makes the request a POST with a body.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";"
                    + "boundary=" + BOUNDARY);

            if (file != null) {

                // Calling getOutputStream opens the connection, so every request property must
                // already be set above.
                os = conn.getOutputStream();
                outStream = new DataOutputStream(os);
                // The body's first part is a plain field "filetype" with the fixed value "png",
                // whatever the file is. With boundary B it starts
                // "--B\r\nContent-Disposition:form-data;name=\"filetype\"\r\n\r\npng\r\n--B\r\n".
                // The second part carries the file as "upfile" under its own name.
                StringBuffer strBufToServer = new StringBuffer();
                strBufToServer.append(PREFIX);
                strBufToServer.append(BOUNDARY);
                strBufToServer.append(LINE_END);
                strBufToServer.append("Content-Disposition" + ":" + "form-data"
                        + ";" + "name=\"" + "filetype" + "\"" + LINE_END
                        + LINE_END);
                strBufToServer.append("png" + LINE_END);
                strBufToServer.append(PREFIX);
                strBufToServer.append(BOUNDARY);
                strBufToServer.append(LINE_END);
                strBufToServer.append("Content-Disposition: form-data; "
                        + "name=\"upfile\"; "
                        + "filename=\"" + file.getName() + "\"" + "\r\n");
                strBufToServer.append("Content-Type: " + "application/"
                        + "octet-stream; "
                        + "charset=" + CHARSET + LINE_END);
                strBufToServer.append(LINE_END);
                Log.e("--param--", strBufToServer.toString());
                // getBytes() with no argument encodes the headers, including the file name, in the
                // platform default charset.
                outStream.write(strBufToServer.toString().getBytes());

                fis = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int len = -1;
                // len is the count actually read, so the last, partial chunk is written exactly.
                // An empty file writes no content bytes but still gives a well-formed part.
                while ((len = fis.read(buffer)) != -1) {
                   outStream.write(buffer, 0, len);
                }
                // The CRLF ends the file content. The closing delimiter "--B--\r\n" then tells the
                // server no more parts follow.
                outStream.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
                        .getBytes();
                outStream.write(end_data);
                outStream.flush();

                // This sends the request and waits for the status. A timeout or I/O error lands in
                // the catch below, which reports it as onError.
                int res = conn.getResponseCode();
                Log.e("uploadFile", "response code:" + res);

                // Only exactly 200 counts as success; 201, 302 or 500 all go to onError with the
                // number as text. The finally block still closes the streams after this early
                // return.
                if (res == 200) {
                    isr = new InputStreamReader(conn.getInputStream());
                } else {
                    if (callback != null) {
                        callback.onError(res+"");
                    }
                    return failureCode;
                }
                // The whole reply is read into memory in chunks of 8192 chars. InputStreamReader
                // has no charset given, so it decodes with the platform default.
                char[] bytes = new char[1024 * 8];
                StringBuffer output = new StringBuffer();
                int size = -1;
                while ((size = isr.read(bytes)) != -1) {
                    output.append(bytes, 0, size);
                }
                String result = output.toString();
                String imgUrl = "";
                // If the reply is not JSON or has no "imageurl", the exception is only printed and
                // imgUrl stays "", which routes the callback to onError below.
                try {
                    JSONObject object = new JSONObject(result);
                    imgUrl = object.getString("imageurl");
                }catch (Exception e){
                    e.printStackTrace();
                }

                Log.e("--result--", result+"--");
                if (callback != null) {
                    if (!TextUtils.isEmpty(imgUrl)) {
                        callback.onSuccess(imgUrl);
                    } else {
                        callback.onError("url为空");
                    }
                }
                return successCode;
            }
        } catch (IOException e) {
            // MalformedURLException included: a network error is reported like a failed reply.
            e.printStackTrace();
            if (callback != null) {
                // String.valueOf turns a null exception message into the text "null", so onError
                // never receives null.
                callback.onError(String.valueOf(e.getMessage()));
            }
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }

        }

        // Reached after an IOException was reported, or when file was null.
        return failureCode;

    }

    /**
     * Each call starts a new thread with no handle kept, so an upload can't be cancelled. Calling
     * it twice uploads twice and fires the callback twice.
     */
    public void startUpload(){
        new Thread(new Runnable() {
            @Override public void run() {
                doUpload(new File(filePath), uploadUrl);
            }
        }).start();
    }
}
