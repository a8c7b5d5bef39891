/*
 * Small file helpers: resolving storage folders through the device-protected context, reading
 * plain text, copying a file on a background thread, and writing and reading gzip-compressed text.
 * Each helper prints and swallows its exceptions. Callers then get an empty or partial string, an
 * unwritten file, or a folder path that may not exist, never an error. The gzip helpers push each
 * stream layer onto a stack as it opens and close them top-down in finally.
 */
package steptracker.stepcounter.pedometer.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

/**
 * Utilities for reading from and writing to files.
 */
public class FileUtils {

    /** The folder where the ad library keeps its files: ads/ under the device-protected files dir. */
    public static String getStorage(Context context) {
        File dir = new File(MyFileProvider.deviceContext(context).getFilesDir(), "ads");
        // The mkdirs result is not checked, so the path is returned even if the folder could not
        // be created.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getImagesDirectory(Context context){
        File imageDirectory;
        context = MyFileProvider.deviceContext(context);
        boolean hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // External storage is used only when write permission is held and the medium is mounted;
        // otherwise images go under the cache directory.
        if (hasPermission && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            //导出到 sdcard/ StepTracker中
            imageDirectory = new File(Environment.getExternalStorageDirectory() +"/StepTracker/" + "images/");
        } else {
            //导出到 cache
            imageDirectory = new File(context.getCacheDir().getAbsolutePath() + "/" + "images/");
        }

        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
            // A second mkdirs is tried when the first one left no directory.
            if (!imageDirectory.isDirectory()) {
                imageDirectory.mkdirs();
            }
        }

        return imageDirectory.getAbsolutePath();
    }
    /**
     * Return the text content of a file.
     * @param filePath the absolute path of the text file.
     * @return the text string.
     */
    public static String readTextFile(String filePath) {

        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            File f = new File(filePath);

            reader = new FileReader(f);
            reader = new BufferedReader(reader);

            String s;
            // Each line gets '\n' appended, so the result ends with a newline even if the file
            // does not, and CRLF endings become '\n'. On a failure the text read so far is
            // returned, or "" when the file cannot be opened.
            while ((s = ((BufferedReader)reader).readLine()) != null) {
                sb.append(s).append("\n");
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Copies a file asynchronously.
     * @param srcFile the source file
     * @param dstFile the destination file
     */
    public static void copyFileAsync(final File srcFile, final File dstFile) {
        // Returns before the copy runs. The copy happens on a new thread, and the caller gets no
        // signal of completion or error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileInputStream in = null;
                FileOutputStream out = null;
                try {
                    // A missing source, or a destination folder that cannot be created, ends the
                    // thread without copying.
                    if (!srcFile.exists()) {
                        return;
                    }

                File dstDir = dstFile.getParentFile();
                    //目标文件夹不存在，创建新的文件夹
                    if (!dstDir.exists() && !dstDir.mkdirs() && !dstDir.exists()){
                        return;
                    }

                    byte[] bytes = new byte[1024*8];
                    in = new FileInputStream(srcFile);
                    // An existing destination is overwritten, and data moves in 8 KiB chunks.
                    out = new FileOutputStream(dstFile);
                    int len;
                    while ((len = in.read(bytes)) != -1) {
                        out.write(bytes, 0, len);
                    }
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }).start();
    }

    /**
     * Write to Gzip to a file.
     * @param filePath file path
     * @param content content
     */
    public static void writeGzipText(String filePath, String content) {

        // Each layer is pushed as it opens, so finally closes only what was created, in reverse
        // order.
        Stack<Object> closeables = new Stack<>();
        try {

            FileOutputStream fos = new FileOutputStream(filePath);
            closeables.push(fos);

            GZIPOutputStream gzip = new GZIPOutputStream(fos);
            closeables.push(gzip);

            // The writer uses the platform default charset, as does the reader in readGzipText.
            OutputStreamWriter writer = new OutputStreamWriter(gzip);
            closeables.push(writer);

            BufferedWriter bw = new BufferedWriter(writer);
            closeables.push(bw);

            bw.write(content);

            bw.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Popping closes the BufferedWriter first, which flushes through the writer and lets
            // GZIPOutputStream write its trailer, so the file stream closes last.
            while (!closeables.empty()) {

                try {
                    Object obj = closeables.pop();
                    if (obj instanceof Writer) {
                        ((Writer)obj).close();
                    } else if (obj instanceof OutputStream) {
                        ((OutputStream) obj).close();
                    }
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Read content from a Gzip file.
     * @param filePath the absolute file path.
     * @return uncompressed text.
     */
    public static String readGzipText(String filePath) {
        StringBuilder sb = new StringBuilder();

        Stack<Object> closeables = new Stack<>();
        try {
            FileInputStream fis = new FileInputStream(filePath);
            closeables.push(fis);

            GZIPInputStream gzip = new GZIPInputStream(fis);
            closeables.push(gzip);

            InputStreamReader reader = new InputStreamReader(gzip);
            closeables.push(reader);

            BufferedReader br = new BufferedReader(reader);
            closeables.push(br);

            String s;
            // Lines are joined with no separator, so a file holding "a\nb" reads back as "ab".
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            while (!closeables.empty()) {

                try {
                    Object obj = closeables.pop();
                    if (obj instanceof Reader) {
                        ((Reader)obj).close();
                    } else if (obj instanceof InputStream) {
                        ((InputStream) obj).close();
                    }
                } catch (IOException e) {}
            }
        }

        return sb.toString();
    }

}
