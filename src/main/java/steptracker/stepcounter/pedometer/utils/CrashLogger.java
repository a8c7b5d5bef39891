/*
 * Keeps plain-text crash and data logs in a "crash" folder under the app's cache directory, and
 * can dump the system logcat buffer into the same folder. Writers append one timestamped entry per
 * call to a log file. Before each write, the matching ensure method empties the file once it
 * passes about 1000 KB. The appending methods are synchronized on the shared instance, so entries
 * from different threads do not interleave.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class CrashLogger {

    private final static String SD_CRASH_PATH = "/StepTracker/crash/";
    private static CrashLogger instance = null;
    private CrashLogger() {
    }

    /**
     * Resolves the cache directory through MyFileProvider.deviceContext and creates its "crash"
     * subfolder if it is missing. The returned path has no trailing slash, so callers append
     * "/name".
     */
    public static String getCrashDir(Context context) {
        Context deviceContext = MyFileProvider.deviceContext(context);
        File file = new File(deviceContext.getCacheDir().getAbsolutePath() + "/crash/");
        if (!file.exists()) {
            file.mkdirs();
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Lazily creates the single instance; the synchronized modifier keeps two threads from each
     * building one.
     */
    public static synchronized CrashLogger getInstance() {
        if (instance == null) {
            instance = new CrashLogger();
        }
        return instance;
    }

    public static File exportLogcat(Context context) {
        File file = null;
        try {
            ArrayList<String> progs = new ArrayList<String>();
            progs.add("logcat");
            progs.add("-d");
            progs.add("-f");
            file = getLogcatFile(context, "logcat.txt");
            progs.add(file.getAbsolutePath());
            String[] cmds = progs.toArray(new String[progs.size()]);//转为数组。
            Process process = Runtime.getRuntime().exec(cmds);//创建进程。
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            String line = null;
            // The loop body is empty on purpose: it only drains the output until the stream
            // closes.
            while ((line = bufferedReader.readLine()) != null) {//读完进程输出。
            }
            bufferedReader.close();
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    public static String getExternalCrashPath() {
        // 保存的确切位置
        return Environment.getExternalStorageDirectory() + SD_CRASH_PATH;
    }

    /**
     * Always targets "crash/logcat.log" and deletes any earlier copy, so each export starts from
     * an empty file.
     */
    public static File getLogcatFile(Context context, String logcatName) {
        File logcatFile = new File(getCrashDir(context) + "/logcat.log");
        try {
            logcatFile.delete();
        } catch (Exception e) {
        }
        return logcatFile;
    }

    /**
     * Each entry starts on a new line as CRLF, timestamp, "-->", then the content. It uses the
     * platform's default charset. Errors are printed and swallowed, so logging never throws.
     */
    public synchronized void appendLog(Context context, String content) {
        try {
            File crashFile = getCrashLogFile(context);
            String timestamp = "\r\n" + getTimestamp() + "-->";
            FileOutputStream fos = new FileOutputStream(crashFile, true);
            fos.write(timestamp.getBytes());
            fos.write(content.getBytes());

            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the stack trace into a string and converts LF to CRLF to match the entry separators.
     * It then tags the trace "uncatched" or "catched" according to the flag.
     */
    public synchronized void recordException(Context context, Throwable e, boolean uncatched) {
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        e.printStackTrace(printWriter);
        StringBuffer buffer = info.getBuffer();
        if (uncatched) {
            appendLog(context, "\r\nException:uncatched\r\n" + buffer.toString().replaceAll("\n", "\r\n"));
        } else {
            appendLog(context, "\r\nException:catched\r\n" + buffer.toString().replaceAll("\n", "\r\n"));
        }
    }

    /**
     * Time.month is 0-based, hence the +1. Fields are not zero-padded, so 9:07:02 comes out as
     * "9:7:2".
     */
    public String getTimestamp() {

        Time t = new Time();
        t.setToNow();
        return t.year + "-" + (t.month + 1) + "-" + t.monthDay + " " + t.hour + ":" + t.minute + ":" + t.second;
    }

    /**
     * available() on a FileInputStream gives the bytes left, here the whole file. For example,
     * 1,100,000 bytes is about 1074 KB, above 1000, so the file is deleted and recreated empty. A
     * file under the limit is kept, and a missing one is created.
     */
    public void ensureCrashLog(Context context) throws IOException {
        String crashLogPath = getCrashDir(context) + "/crash.log";
        File crashLog = new File(crashLogPath);
        // crash.log每1M清一次空,仅保留1M以内的
        if (crashLog.exists()) {
            FileInputStream in = new FileInputStream(crashLog);
            int size = in.available();
            in.close();
            // over 1000 KB: start over
            if (size / 1024.0 > 1000) {
                crashLog.delete();
            } else {
                return;
            }

        }
        crashLog.createNewFile();
    }

    /**
     * Uses the same entry format as appendLog, but writes to data.log and uses the millisecond
     * timestamp.
     */
    public synchronized void appendDataLog(Context context, String content) {
        try {
            String filename = "data.log";
            File crashFile = getDataLogFile(context, filename);
            String timestamp = "\r\n" + getUniqueTimestamp() + "-->";
            FileOutputStream fos = new FileOutputStream(crashFile, true);
            fos.write(timestamp.getBytes());
            fos.write(content.getBytes());

            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the size check fails, the error is only printed and the path is still returned; the
     * FileOutputStream in appendLog then creates the file if needed.
     */
    public File getCrashLogFile(Context context) {
        try {
            ensureCrashLog(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new File(getCrashDir(context) + "/crash.log");
    }

    /**
     * Adds the current millisecond remainder without padding, so 37 ms gives ".37". This lets
     * entries in the same second be told apart.
     */
    public String getUniqueTimestamp() {
        return getTimestamp() + "." + (System.currentTimeMillis() % 1000);
    }

    /**
     * Applies the same roughly 1000 KB rule as ensureCrashLog to any file name in the crash
     * folder.
     */
    public void ensureLogFile(Context context, String filename) throws IOException {
        File file = new File(getCrashDir(context) + "/" + filename);
        // 每1M清一次空,仅保留1M以内的
        if (file.exists()) {
            FileInputStream in = new FileInputStream(file);
            int size = in.available();
            in.close();
            // over 1000 KB: start over
            if (size / 1024.0 > 1000) {
                file.delete();
            } else {
                return;
            }

        }
        file.createNewFile();
    }

    public File getDataLogFile(Context context, String filename) {
        try {
            ensureLogFile(context, filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new File(getCrashDir(context) + "/" + filename);
    }

}
