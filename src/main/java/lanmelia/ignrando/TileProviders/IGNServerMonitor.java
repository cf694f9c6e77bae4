/*
 * Records how long tile downloads take and how often they fail, and uses background threads that
 * re-download tiles from the other server to decide whether to flip IGN_Base.USE_BACKUP_SERVER.
 * addDownloadTime fills a ring of recent samples and, at most once per PERFORMANCE_CHECK_INTERVAL,
 * hands a copy to CheckPerformance, which times the same tiles on the opposite server and compares
 * averages. socketTimeout and connectException share one failure counter that calls
 * CheckServerSwitch, which probes one tile on the other server and switches if it loads. Counters
 * are guarded by the instance lock, and two flags keep at most one probe thread of each kind
 * running.
 */
package lanmelia.ignrando.TileProviders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import sshutils.HttpsTrustManager;

import lanmelia.ignrando.TileProviders.IGN.IGN_Base;

public class IGNServerMonitor {
    /**
     * Ring size: recentDownloadTimes is allocated with this length when the instance is built, and
     * write indices wrap modulo it.
     */
    public static int NO_OF_SAMPLES = 10;
    /**
     * Minimum gap in milliseconds between benchmarks; a value of zero or less turns benchmarking
     * off in addDownloadTime.
     */
    public static long PERFORMANCE_CHECK_INTERVAL = 60 * 1000;
    public static long SwitchToBackupMultiplier = 8; // We expect Backup to be 8 times faster than IGN otherwise keep IGN

    /**
     * Lazily created single instance handed out by getInstance.
     */
    static IGNServerMonitor _instance = null;
    /**
     * Told about server flips and benchmark averages; every call site checks it for null first.
     */
    private BasicTileProvider.TileProviderListener _listener;
    public BasicTileProvider.TileProviderListener get_listener() {
        return _listener;
    }
    public void set_listener(BasicTileProvider.TileProviderListener value) {
        _listener = value;
    }

    public static IGNServerMonitor getInstance()
    {
        if (_instance == null)
            _instance = new IGNServerMonitor();
        return _instance;
    }

    /**
     * Map type of the previous sample; a change resets the ring and the failure count so that
     * averages never mix map types.
     */
    int lastMaptype = 0;
    MapTileDownload[] recentDownloadTimes = new MapTileDownload[NO_OF_SAMPLES];
    long lastDownloadRequest = 0;
    /**
     * Next slot to overwrite in recentDownloadTimes.
     */
    int recentLastIndex = 0;
    /**
     * Number of filled slots, capped at NO_OF_SAMPLES; slots 0 to this value minus one are valid
     * because writing starts at slot 0.
     */
    int recentMaxEntries = 0;
    /**
     * Consecutive-failure tally shared by timeouts and connect errors; it is cleared only by a map
     * type change or a successful switch.
     */
    int socketExceptionsCount = 0;
    /**
     * Set at construction, so the first benchmark waits a full interval.
     */
    long lastCheckPerformance = System.currentTimeMillis();
    /**
     * Set while a switch probe thread runs so that later failures do not start a second one.
     */
    boolean checkingServerSwitch = false;
    boolean checkingPerformance = false;

    /**
     * Stores one sample for the current map type and may start a benchmark.
     */
    public synchronized void addDownloadTime(int maptype, int x, int y, int z, long time) {
        if (maptype != lastMaptype) {
            lastMaptype = maptype;

            //Reset parameters
            recentLastIndex = 0;
            recentMaxEntries = 0;
            socketExceptionsCount = 0;
        }

        // Remainders from 100 to 199 are not sampled: 101 and 1101 both give 101 and are skipped,
        // while 1008 gives 8 and is kept; the reset above still runs first.
        if (maptype % 200 >= 100)
            return;

        lastDownloadRequest = System.currentTimeMillis();

        // Once the ring is full the oldest entry is overwritten; after 12 samples the index is 2
        // and all 10 slots hold data.
        recentDownloadTimes[recentLastIndex] = new MapTileDownload(maptype, x, y, z, time);
        recentLastIndex++;
        recentLastIndex %= NO_OF_SAMPLES;
        if (recentMaxEntries < NO_OF_SAMPLES)
            recentMaxEntries++;

        if (PERFORMANCE_CHECK_INTERVAL >0 ) {
            // At least three samples are needed before an average is trusted.
            if (recentMaxEntries > 2) {
                if (System.currentTimeMillis() - lastCheckPerformance > PERFORMANCE_CHECK_INTERVAL) {
                    lastCheckPerformance = System.currentTimeMillis();
                    // Calculate Average
                    long totalAvg = 0;
                    // References are copied into a new array so that later writes to the ring do
                    // not change what the background thread tests.
                    MapTileDownload[] tilesToTest = new MapTileDownload[recentMaxEntries];
                    for (int i = 0; i < recentMaxEntries; i++) {
                        tilesToTest[i] = recentDownloadTimes[i];
                        totalAvg += recentDownloadTimes[i].getTime();
                    }
                    // Integer average: samples of 100, 200 and 330 give 210.
                    CheckPerformance(totalAvg / (long) recentMaxEntries, tilesToTest);
                }
            }
        }
    }

    public synchronized void socketTimeout(int maptype, int x, int y, int z, SocketTimeoutException e) {
        if (maptype % 200 >= 100)
            return;
        // Count the number of exceptions and check if we should switch server
        socketExceptionsCount++;
        // The eleventh failure and every later one each try a switch; CheckServerSwitch ignores
        // the calls while a probe is running.
        if (socketExceptionsCount > 10) {
            // We have too many send off a different tile and switch to the other server if resolved
            CheckServerSwitch(maptype, x, y, z);
        }
    }

    /**
     * Same counting as socketTimeout, but for any other IOException raised while connecting.
     */
    public synchronized void connectException(int maptype, int x, int y, int z, IOException e) {
        if (maptype % 200 >= 100)
            return;
        // Count the number of exceptions and check if we should switch server
        socketExceptionsCount++;
        if (socketExceptionsCount > 10) {
            // We have too many send off a different tile and switch to the other server if resolved
            CheckServerSwitch(maptype, x, y, z);
        }
    }

    /***
     * Measures the time to download a tile and returns the time if successful or -1
     */
    public long downloadTile(boolean backupServer, int maptype, int x, int y, int z) {
        long startTime = System.currentTimeMillis();

        // Only providers that are IGN_Base can be timed; any other provider gives -1.
        BasicTileProvider provider = BasicTileProvider.getTileProvider(maptype, false);
        if (!(provider instanceof IGN_Base))
            return -1;
        IGN_Base ignProvider = (IGN_Base)provider;

        try {
            // Picks the main or backup URL according to the flag; a null URL means that server
            // cannot serve the tile.
            URL tileURL = ignProvider.getTileUrl(backupServer, x, y, z);
            if (tileURL == null)
                return -1;
            {
                URL url = ignProvider.getTileUrl(x, y, z);
                HttpsURLConnection con = (HttpsURLConnection) tileURL.openConnection();
                InputStream in = null;
                try {
                HttpsTrustManager.prepareConnection(con);
                ignProvider.PrepareConnection(con);

                final int defaultConnectionTimeout = con.getConnectTimeout();
                final int defaultReadTimeout = con.getReadTimeout();
                // Short timeouts of 1 s to connect and 2 s to read make a stalled server fail
                // quickly instead of blocking the probe thread.
                con.setConnectTimeout(1000);
                con.setReadTimeout(2000);

                con.connect();
                byte[] HTTP_buffer = new byte[4096];
                in = con.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int len;
                int totalLen = 0;
                // The whole body is read, so the measured time includes the full transfer and not
                // only the connection.
                while ((len = in.read(HTTP_buffer)) != -1) {
                    totalLen += len;
                    output.write(HTTP_buffer, 0, len);
                }
                // Bodies shorter than 10 bytes count as failures rather than as fast downloads.
                if (totalLen < 10)
                    return -1;
                return System.currentTimeMillis() - startTime;
                } finally {
                    // Runs on every exit, including the early return above, so the stream and
                    // connection are always released.
                    if (in != null)
                        in.close();
                    con.disconnect();
                }
            }
        }
        catch (Exception e)
        {
            // Every failure, timeouts included, is reported as -1 to the callers.
            return -1;
        }
    }

    private void ToggleServerSound() {
        if (_listener != null)
            _listener.IGNServerChanged();
    }

    /**
     * Runs only when SERVER_MODE is 0; modes 1 and 2 pin the server, as CheckServerSwitch shows.
     */
    public void checkInitialBackupServer() {
        if (IGN_Base.SERVER_MODE != 0)
            return;
        checkingServerSwitch = true;
        // Check if one of the two servers is not responding and switch to the other one to improve download speed
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Time the same tile on both servers
                long downloadTimeBackup = downloadTile(true, MapTypes.IGN_PLAN_HR, 1045, 727, 11);
                long downloadTimeIGN = downloadTile(false, MapTypes.IGN_PLAN_HR, 1045, 727, 11);

                // Switches to the backup only if it answered and the main server did not.
                if (downloadTimeBackup > -1 && downloadTimeIGN < 0) {
                    //Reset parameters
                    synchronized (IGNServerMonitor.this) {
                        recentLastIndex = 0;
                        recentMaxEntries = 0;
                        socketExceptionsCount = 0;
                    }
                    // Switch servers
                    IGN_Base.USE_BACKUP_SERVER = true;
                    ToggleServerSound();
                    // Restarts the interval so that no benchmark runs right after a switch.
                    lastCheckPerformance = System.currentTimeMillis();
                }
                checkingServerSwitch = false;
            }
        }).start();
    }


    /**
     * Pinned modes only enforce their flag; otherwise a background thread probes the other server.
     */
    private void CheckServerSwitch(int maptype, int x, int y, int z) {
        if (checkingServerSwitch)
            return;
        if (IGN_Base.SERVER_MODE == 1) {
            IGN_Base.USE_BACKUP_SERVER = false;
            return;
        }
        if (IGN_Base.SERVER_MODE == 2) {
            IGN_Base.USE_BACKUP_SERVER = true;
            return;
        }

        checkingServerSwitch = true;
        // Check if one of the two servers is not responding and switch to the other one to improve download speed
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Choose the opposite server
                long downloadTime = downloadTile(!IGN_Base.USE_BACKUP_SERVER, maptype, x, y, z);

                // Any success flips the server and clears the streak, so another eleven failures
                // are needed before the next probe.
                if (downloadTime > -1) {
                    //Reset parameters
                    synchronized (IGNServerMonitor.this) {
                        recentLastIndex = 0;
                        recentMaxEntries = 0;
                        socketExceptionsCount = 0;
                    }
                    // Switch servers
                    IGN_Base.USE_BACKUP_SERVER = !IGN_Base.USE_BACKUP_SERVER;
                    ToggleServerSound();
                    lastCheckPerformance = System.currentTimeMillis();
                }
                checkingServerSwitch = false;
            }
        }).start();
    }

    /**
     * avgTime is the current server's average; tilesToTest are re-timed on the other server.
     */
    private void CheckPerformance(long avgTime, MapTileDownload[] tilesToTest) {
        if (checkingPerformance) return;
        checkingPerformance = true;
        // Let's check which server is the fastest based on the recent tiles
        new Thread(new Runnable() {
            @Override
            public void run() {
               if (IGN_Base.SERVER_MODE == 1) {
                    IGN_Base.USE_BACKUP_SERVER = false;
                    return;
                }
                if (IGN_Base.SERVER_MODE == 2) {
                    IGN_Base.USE_BACKUP_SERVER = true;
                    return;
                }

                long totalAverageTime = 0;
                int totalAverageCount = 0;
                // True means the main IGN server is in use, so the backup is the one being tested.
                boolean testBackup = !IGN_Base.USE_BACKUP_SERVER;
                for(MapTileDownload tile:tilesToTest) {
                    // Up to ten downloads run one after another on this thread, each limited by
                    // the timeouts in downloadTile.
                    long sampleTime = downloadTile(testBackup, tile.getMapType(), tile.getX(), tile.getY(), tile.getZ());
                    if (sampleTime > 0) {
                        totalAverageTime += sampleTime;
                        totalAverageCount++;
                    }
                }
                // Needs at least three successful probes; otherwise no averages are stored and no
                // switch is made.
                if (totalAverageCount > 2) {
                    long alternateAvgTime = totalAverageTime / totalAverageCount;
                    long currentAvgTime = avgTime;
                    // Stores the raw averages by server before the weighting below;
                    // AVG_TIME_BACKUP_FAKE is overwritten with the weighted backup average a few
                    // lines on.
                    if (testBackup) {
                        IGN_Base.AVG_TIME_IGN = currentAvgTime;
                        IGN_Base.AVG_TIME_BACKUP = alternateAvgTime;
                        IGN_Base.AVG_TIME_BACKUP_FAKE = alternateAvgTime;
                    }
                    else {
                        IGN_Base.AVG_TIME_BACKUP = currentAvgTime;
                        IGN_Base.AVG_TIME_IGN = alternateAvgTime;
                        IGN_Base.AVG_TIME_BACKUP_FAKE = currentAvgTime;
                    }
                    if (_listener != null)
                        _listener.BenchmarkingResult(IGN_Base.AVG_TIME_IGN, IGN_Base.AVG_TIME_BACKUP);

                    if (testBackup) { //IGN
                        // Weighting the backup average: on IGN at 900 ms with the backup at 100 ms
                        // gives 800 < 900, so it switches; on the backup at 100 ms with IGN at 500
                        // ms gives 500 < 800, so it switches back.
                        alternateAvgTime *= SwitchToBackupMultiplier;
                        IGN_Base.AVG_TIME_BACKUP_FAKE = alternateAvgTime;
                    }
                    else { //Backup
                        currentAvgTime *= SwitchToBackupMultiplier;
                        IGN_Base.AVG_TIME_BACKUP_FAKE = currentAvgTime;
                    }
                    // Compare
                    if (alternateAvgTime < currentAvgTime) {
                       // The other server is faster so let's switch to it
                        IGN_Base.USE_BACKUP_SERVER = !IGN_Base.USE_BACKUP_SERVER;
                        ToggleServerSound();
                    }
                }
                PerformanceCheckSound();
                // Cleared only after all probes finish, so the next interval can start a new
                // check.
                checkingPerformance = false;
            }
        }).start();
    }

    private void PerformanceCheckSound() {

    }

    /**
     * Inner class, so each instance belongs to an IGNServerMonitor; holds one tile's position, map
     * type and download time, which is averaged against downloadTile's millisecond results.
     */
    public class MapTileDownload
    {
        int maptype;
        int x;
        int y;
        int z;
        long time;

        public MapTileDownload(int mapType, int x, int y, int z, long time) {
            this.maptype = mapType;
            this.x = x;
            this.y = y;
            this.z = z;
            this.time = time;
        }

        public int getMapType() {
            return maptype;
        }

        public void setMapType(int maptype) {
            this.maptype = maptype;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getZ() {
            return z;
        }

        public void setZ(int z) {
            this.z = z;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

}
