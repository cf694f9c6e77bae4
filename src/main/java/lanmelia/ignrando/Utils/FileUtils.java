/*
 * File helpers for quiet closing, the external files folder path and an asynchronous copy. copy
 * checks the source and creates the target folder on the caller's thread. A new thread then
 * streams the data, calls OnProgress after each block and OnFileCompleted at the end, and with
 * rename4file moves the temporary file into place.
 */
package lanmelia.ignrando.Utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Both callbacks run on the copy thread, not on the caller's thread.
     */
    public interface ICopyMonitor {
        /**
         * Returning false stops the copy.
         */
        boolean OnProgress(long bytesTransferred, long totalBytes);

        void OnFileCompleted(boolean success);
    }

    /** Closes c, if any, ignoring a failure to close. */
    public static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The app's folder on external storage, or "" when external storage is not mounted.
     */
    public static String getExternalFilePath(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return "";
        // This can still be null while storage is unavailable, and then "" is returned too.
        File dir = context.getExternalFilesDir(null);
        if (dir == null)
            return "";
        return dir.getAbsolutePath();
    }

    /**
     * Copies src to dest on a background thread, reporting progress and the result to monitor.
     * With rename4file the data first goes to dest + ".tmp", which replaces dest only once the
     * copy is complete. Throws at once when src cannot be opened.
     */
    public static void copy(String src, String dest, boolean rename4file, ICopyMonitor monitor) throws IOException {
        final File srcFile = new File(src);
        if (!srcFile.isFile())
            throw new FileNotFoundException(src);
        final File destFile = new File(dest);
        // The temporary file sits next to dest, so the later rename stays within one folder.
        final File outFile = rename4file ? new File(dest + ".tmp") : destFile;
        File parent = outFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs())
            throw new IOException("Cannot create " + parent.getPath());

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                // total is read once before copying, and OnProgress gets the running sum: a
                // 150000-byte file reports 65536, 131072, then 150000.
                long total = srcFile.length();
                long done = 0;
                try (InputStream in = new FileInputStream(srcFile);
                     OutputStream out = new FileOutputStream(outFile)) {
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    boolean canceled = false;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        if (monitor != null && !monitor.OnProgress(done, total)) {
                            canceled = true;
                            // On cancel the rest is not written; without rename4file, dest keeps
                            // the bytes written so far.
                            break;
                        }
                    }
                    out.flush();
                    success = !canceled;
                } catch (IOException e) {
                    Log.e(TAG, "Copy failed: " + src + " -> " + dest, e);
                }
                if (rename4file) {
                    if (success) {
                        // dest is removed first because renameTo can fail onto an existing file;
                        // between the two steps dest does not exist.
                        if (destFile.exists() && !destFile.delete()) {
                            Log.e(TAG, "Cannot replace " + dest);
                            success = false;
                        } else if (!outFile.renameTo(destFile)) {
                            Log.e(TAG, "Cannot rename " + outFile.getPath());
                            success = false;
                        }
                    }
                    // A failed or canceled copy leaves no temporary file behind.
                    if (!success && outFile.exists())
                        outFile.delete();
                }
                // This is reached after a full copy, a cancel or an IOException alike.
                if (monitor != null)
                    monitor.OnFileCompleted(success);
            }
        }).start();
    }
}
