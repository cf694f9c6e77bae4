/*
 * Fetches a URL into a byte array. execute hands a task to AsyncExecute; the task runs download,
 * keeps the bytes in result, then calls onDataRaady with them, or onDataFailed when download
 * returned null. SaveToDisc is a separate helper that writes bytes to a private app file.
 */
package lanmelia.ignrando.Utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the bytes of one URL off the main thread; the callback runs on that download thread
 * with the caller object given to the constructor.
 */
public class DownloadURLBytes {
    private static final String TAG = "DownloadURLBytes";

    public interface DataReadyCallback {
        void onDataRaady(Object caller, byte[] data);

        void onDataFailed(Object caller);
    }

    private final Object caller;
    private final DataReadyCallback callback;
    /**
     * Written from the download thread when the fetch ends; it stays null until then and after a
     * failure.
     */
    private byte[] result = null;

    public DownloadURLBytes(Object caller, DataReadyCallback callback) {
        this.caller = caller;
        this.callback = callback;
    }

    public void execute(final String url) {
        AsyncExecute.Execute(() -> {
            result = download(url);
            // Without a callback the download still runs and the bytes are kept only in result.
            if (callback == null)
                return;
            if (result != null)
                callback.onDataRaady(caller, result);
            else
                callback.onDataFailed(caller);
        }, null, null);
    }

    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect timeout 15 s, read timeout 30 s; a timeout lands in the catch and yields
            // null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            // Any status but 200, including 204 or a redirect left unfollowed, gives null rather
            // than a body.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "HTTP " + code + " for " + url);
                return null;
            }
            try (InputStream in = conn.getInputStream();
                 ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buf = new byte[16 * 1024];
                int n;
                // Reads at most 16 KiB at a time; the loop ends when read returns -1 at the end of
                // the stream.
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
                return out.toByteArray();
            }
        } catch (Exception e) {
            Log.e(TAG, "Download failed: " + url, e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Writes data to the app's private files folder under name and returns the file's absolute
     * path.
     */
    public static String SaveToDisc(String name, byte[] data, Context ctx) throws IOException {
        // MODE_PRIVATE replaces any file of that name; name must be a plain file name, as
        // openFileOutput rejects path separators.
        try (FileOutputStream fos = ctx.openFileOutput(name, Context.MODE_PRIVATE)) {
            fos.write(data);
            fos.flush();
        }
        File file = ctx.getFileStreamPath(name);
        return file.getAbsolutePath();
    }
}
