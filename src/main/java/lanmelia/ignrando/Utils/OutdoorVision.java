/*
 * Turns finished recordings into GPX files in a private folder and later uploads them over SFTP,
 * deleting each one once it is on the server. saveFile writes a ".part" file and then renames it,
 * and getUnsentFiles lists only ".gpx" names, so a half-written file is never picked up.
 * checkUnsent decides from settings and network state whether to upload; SendFiles then runs
 * upload on one background thread guarded by the sending flag. upload opens a session through
 * openSession, puts the files in name order and reports each step to an IUploadMonitor, whose
 * callbacks all run on that background thread.
 */
package lanmelia.ignrando.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.Utils.exporters.GPXWriter;
import lanmelia.ignrando.fragments.fragmentAccountSettings;

/**
 * Finished recordings for OutdoorVision: each is saved as a GPX file in the private files folder
 * "OutdoorVision" until it is sent by SFTP. The host and port come from the "IGNRANDO" preferences
 * named by the PREF_ constants, with defaults; the service account is USER and PASSWORD.
 */
public class OutdoorVision {
    private static final String TAG = "OutdoorVision";

    public static final String FOLDER = "OutdoorVision";
    public static final String PREF_HOST = "OutdoorVisionSftpHost";
    public static final String PREF_PORT = "OutdoorVisionSftpPort";
    public static final String DEFAULT_HOST = "sftp.outdoorvision.fr";
    public static final int DEFAULT_PORT = 22;
    public static final String USER = "YOUR_SFTP_USER";
    public static final String PASSWORD = "YOUR_SFTP_PASSWORD";
    /**
     * Used in milliseconds (20 s) as the session connect timeout, the socket read timeout and the
     * channel connect timeout.
     */
    private static final int TIMEOUT_MS = 20000;

    /**
     * OnConnect(false) means the session or channel failed and no other callback follows; when
     * there is nothing to send, only OnFileCompleted(0, 0) is called and OnConnect is not.
     */
    public interface IUploadMonitor {
        void OnConnect(boolean connection);

        /**
         * fileIdx counts from 1. Returning false stops the upload.
         */
        boolean OnProgress(int fileIdx, int filesTotal, long bytesUploaded, long bytesTotal);

        /**
         * fileIdx counts from 1; fileIdx == totalFiles after the last file.
         */
        void OnFileCompleted(int fileIdx, int totalFiles);
    }

    /**
     * True while an upload thread runs; SendFiles claims it with compareAndSet, so of two racing
     * callers only one starts a thread.
     */
    private static final AtomicBoolean sending = new AtomicBoolean(false);

    private static File getFolder(Context ctx) {
        return new File(ctx.getFilesDir(), FOLDER);
    }

    /**
     * Writes the track's filtered points as GPX, with the device id and activity in the metadata.
     * A track without points writes nothing.
     */
    public static boolean saveFile(Context ctx, DB_Track track, String deviceID) {
        List<DB_TrackPoint> pts = track.getPointsFiltered();
        if (pts == null || pts.size() == 0)
            return false;
        File dir = getFolder(ctx);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Cannot create " + dir.getPath());
            return false;
        }
        String id = deviceID == null ? "" : deviceID;
        // Characters other than letters, digits, "_" and "-" become "_", so device id "ab:12" with
        // track 7 gives "ab_12_7_<millis>.gpx"; the millisecond suffix keeps repeated saves of one
        // track apart.
        String fileName = String.format(Locale.US, "%s_%d_%d.gpx",
                id.replaceAll("[^A-Za-z0-9_-]", "_"), track.getId(), System.currentTimeMillis());
        // The GPX is written under the ".part" name and renamed only once complete.
        File part = new File(dir, fileName + ".part");
        File gpxFile = new File(dir, fileName);
        String name = track.getName() == null ? "" : track.getName();
        String desc = track.getDesc() == null ? "" : track.getDesc();
        FileOutputStream out = null;
        try {
            GPXWriter gpx = new GPXWriter(name, desc, "", true);
            gpx.setId(id);
            gpx.setActivity(String.valueOf(track.getActivityCode()));
            out = new FileOutputStream(part);
            gpx.Open(out);
            gpx.StartTrack(name, desc, track.getId());
            gpx.StartTrackSegment();
            for (DB_TrackPoint p : pts)
                gpx.AddPoint(p, p.getTimeStamp() != null);
            gpx.EndTrackSegment();
            gpx.EndTrack();
            gpx.Close();
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + part.getPath(), e);
            // An exception before Close can leave the stream open, so it is closed before the
            // partial file is deleted.
            FileUtils.closeQuietly(out);
            part.delete();
            return false;
        }
        // A failed rename deletes the written data, so no file is left for the upload.
        if (!part.renameTo(gpxFile)) {
            Log.e(TAG, "Cannot rename " + part.getPath());
            part.delete();
            return false;
        }
        Log.d(TAG, "Saved " + gpxFile.getName());
        return true;
    }

    /**
     * The saved files not sent yet, oldest name first; null when nothing was ever saved.
     */
    public static File[] getUnsentFiles(Context ctx) {
        File dir = getFolder(ctx);
        if (!dir.isDirectory())
            return null;
        // The filter skips ".part" files and subfolders.
        File[] files = dir.listFiles(f -> f.isFile() && f.getName().endsWith(".gpx"));
        // listFiles gives null on an I/O error; that null is returned unsorted.
        if (files != null)
            Arrays.sort(files);
        return files;
    }

    /**
     * Sends waiting files in the background when the feature is on and the network allows it
     * (an unmetered one when the Wi-Fi setting is on), then refreshes the settings page.
     */
    public static void checkUnsent(final Activity activity) {
        if (activity == null)
            return;
        // Both the OutdoorVision setting (value 1) and the enabled flag must hold.
        if (AppSettings.getInstance().getOutdoorVision() != 1 || !AppSettings.getInstance().isOutDoorVisionEnabled())
            return;
        File[] files = getUnsentFiles(activity);
        if (files == null || files.length == 0)
            return;
        if (!Network.isNetworkAvailable(activity))
            return;
        // With the Wi-Fi setting at 1, a metered network, or no ConnectivityManager, skips the
        // upload.
        if (AppSettings.getInstance().getOutdoorVisionWifi() == 1) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null || cm.isActiveNetworkMetered())
                return;
        }
        // Progress always returns true, so this upload is never canceled; connection results are
        // ignored.
        SendFiles(activity, new IUploadMonitor() {
            @Override
            public void OnConnect(boolean connection) {
            }

            @Override
            public boolean OnProgress(int fileIdx, int filesTotal, long bytesUploaded, long bytesTotal) {
                return true;
            }

            @Override
            public void OnFileCompleted(int fileIdx, int totalFiles) {
                // The callback arrives on the upload thread, so the settings page refresh is
                // posted to the UI thread, and skipped when the page does not exist.
                activity.runOnUiThread(() -> {
                    if (fragmentAccountSettings.getInstance() != null)
                        fragmentAccountSettings.getInstance().UpdateOutDoorVisionInfo();
                });
            }
        });
    }

    /**
     * Uploads every unsent file on a background thread. A sent file is deleted and counted in
     * AppSettings' OutdoorVisionSent before the monitor hears of it. Only one upload runs at a
     * time; a call made meanwhile does nothing.
     */
    public static void SendFiles(final Context ctx, final IUploadMonitor monitor) {
        if (!sending.compareAndSet(false, true))
            return;
        // The thread keeps the application context, not the caller's activity.
        final Context appCtx = ctx.getApplicationContext();
        new Thread(() -> {
            try {
                upload(appCtx, monitor);
            } finally {
                // Cleared in finally, so an exception in upload does not block every later
                // SendFiles call.
                sending.set(false);
            }
        }).start();
    }

    private static void upload(Context ctx, final IUploadMonitor monitor) {
        // The list is read once; files saved during this upload wait for the next call.
        File[] files = getUnsentFiles(ctx);
        final int total = files == null ? 0 : files.length;
        if (total == 0) {
            if (monitor != null)
                monitor.OnFileCompleted(0, 0);
            return;
        }

        Session session = null;
        ChannelSftp sftp = null;
        try {
            session = openSession(ctx);
            sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(TIMEOUT_MS);
        } catch (Exception e) {
            Log.e(TAG, "SFTP connection failed", e);
            if (monitor != null)
                monitor.OnConnect(false);
            if (session != null)
                session.disconnect();
            return;
        }
        if (monitor != null)
            monitor.OnConnect(true);

        try {
            // The loop stops at the first failed or canceled file, leaving it and every later file
            // on disk for a later upload.
            for (int i = 0; i < total; i++) {
                final File file = files[i];
                final int idx = i + 1;
                final long size = file.length();
                // An array, so the anonymous progress monitor can set it; it tells a transfer
                // stopped by the monitor from one that threw.
                final boolean[] canceled = {false};
                try {
                    // The remote name is the local file name; OVERWRITE replaces any file with
                    // that name on the server.
                    sftp.put(file.getAbsolutePath(), file.getName(), new SftpProgressMonitor() {
                        long done = 0;

                        @Override
                        public void init(int op, String src, String dest, long max) {
                        }

                        @Override
                        public boolean count(long count) {
                            // count receives the bytes moved since its last call, so calls of
                            // 32768, 32768 and 14464 report 32768, 65536 and 80000 of an
                            // 80000-byte file; size is the local length read before the transfer.
                            done += count;
                            if (monitor != null && !monitor.OnProgress(idx, total, done, size)) {
                                canceled[0] = true;
                                return false;
                            }
                            return true;
                        }

                        @Override
                        public void end() {
                        }
                    }, ChannelSftp.OVERWRITE);
                } catch (Exception e) {
                    Log.e(TAG, "Upload failed: " + file.getName(), e);
                    break;
                }
                // After a cancel the partial remote file is removed if possible, and the local
                // file is kept.
                if (canceled[0]) {
                    try {
                        sftp.rm(file.getName());
                    } catch (Exception e) {
                        Log.d(TAG, "Partial upload not removed: " + file.getName());
                    }
                    break;
                }
                if (!file.delete())
                    Log.e(TAG, "Cannot delete sent file " + file.getName());
                // The counter is read and written back here, once per sent file, before the
                // monitor hears of the file.
                AppSettings.getInstance().setOutdoorVisionSent(AppSettings.getInstance().getOutdoorVisionSent() + 1);
                Log.d(TAG, "Sent " + file.getName());
                if (monitor != null)
                    monitor.OnFileCompleted(idx, total);
            }
        } finally {
            // sftp and session are both non-null here, since reaching this block required a
            // connected channel.
            sftp.disconnect();
            session.disconnect();
        }
    }

    /**
     * The server's host key is recorded in the private file "outdoorvision_known_hosts" on first
     * connection and must match afterwards.
     */
    private static Session openSession(Context ctx) throws JSchException, IOException {
        String host = PreferenceUtils.getString(ctx, PREF_HOST, DEFAULT_HOST);
        int port = PreferenceUtils.getInt(ctx, PREF_PORT, DEFAULT_PORT);

        JSch jsch = new JSch();
        // Created empty when absent, so setKnownHosts always gets an existing file.
        File knownHosts = new File(ctx.getFilesDir(), "outdoorvision_known_hosts");
        if (!knownHosts.exists() && !knownHosts.createNewFile())
            throw new IOException("Cannot create " + knownHosts.getPath());
        jsch.setKnownHosts(knownHosts.getAbsolutePath());

        Session session = jsch.getSession(USER, host, port);
        session.setPassword(PASSWORD);
        // Keys for a non-default port are stored as "[host]:port", e.g. port 2222 gives
        // "[host]:2222"; port 22 uses the bare host.
        String hostKeyName = port == 22 ? host : "[" + host + "]:" + port;
        HostKey[] known = jsch.getHostKeyRepository().getHostKey(hostKeyName, null);
        // Strict checking depends on whether the repository already holds a key under hostKeyName.
        session.setConfig("StrictHostKeyChecking", (known == null || known.length == 0) ? "no" : "yes");
        // Only password authentication is offered.
        session.setConfig("PreferredAuthentications", "password");
        session.setTimeout(TIMEOUT_MS);
        session.connect(TIMEOUT_MS);
        return session;
    }
}
