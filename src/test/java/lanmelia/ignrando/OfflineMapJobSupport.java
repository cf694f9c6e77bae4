package lanmelia.ignrando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.TextView;

import org.maplibre.android.module.http.HttpRequestImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import lanmelia.ignrando.DB.DBMapsHelper;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Shared steps of the offline-map job tests: waits, the map's tile requests, the stand-in's log, SQL reads. */
public final class OfflineMapJobSupport {
    private OfflineMapJobSupport() {
    }

    /**
     * Runs the main looper's tasks one at a time, checking the condition after each, for up to 30 s; so a
     * download's broadcasts are seen one by one.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(10);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A tile of the style's "type" source asked through the HTTP client MapLibre loads the map's tiles with. */
    public static byte[] mapTile(String type, long x, long y, int z) throws Exception {
        Call.Factory client = ReflectionHelpers.getStaticField(HttpRequestImpl.class, "client");
        try (Response r = client.newCall(new Request.Builder()
                .url("http://localhost:9000/tileproxy?type=" + type + "&x=" + x + "&y=" + y + "&z=" + z).build()).execute()) {
            assertEquals(200, r.code());
            return r.body().bytes();
        }
    }

    /**
     * How many requests for this tile the stand-in server has logged, from the WMTS server or its backup. The
     * server logs a request just after answering it, so its log is read a moment later.
     */
    public static int tileRequests(long x, long y, int z) throws Exception {
        Thread.sleep(300);
        String wmts = "TILEMATRIX=" + z + "&TILEROW=" + y + "&TILECOL=" + x + " ";
        String backup = "/" + z + "/" + x + "/" + y + ".";
        File log = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "server.log");
        int n = 0;
        for (String line : Files.readAllLines(log.toPath()))
            if (line.contains(wmts) || line.contains(backup))
                n++;
        return n;
    }

    /** The text of the last toast (NQToast shows it in a view of its own). */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    public static long count(String sql, Object... args) {
        return DatabaseUtils.longForQuery(DBMapsHelper.getInstance().getReadableDatabase(), sql, strings(args));
    }

    public static String string(String sql, Object... args) {
        try (Cursor c = DBMapsHelper.getInstance().getReadableDatabase().rawQuery(sql, strings(args))) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static byte[] blob(String sql, Object... args) {
        try (Cursor c = DBMapsHelper.getInstance().getReadableDatabase().rawQuery(sql, strings(args))) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    private static String[] strings(Object[] args) {
        String[] s = new String[args.length];
        for (int i = 0; i < args.length; i++)
            s[i] = String.valueOf(args[i]);
        return s;
    }
}
