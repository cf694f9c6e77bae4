package lanmelia.ignrando;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.maplibre.android.http.HttpResponder;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.module.http.HttpRequestImpl;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.services.DataTransferService;

/** Shared steps of the start, navigation and map job tests: the app's start, waits, what the screen shows. */
public final class MapJobSupport {
    private MapJobSupport() {
    }

    public static ActivityController<MainActivity> startMain() {
        return startMain(true);
    }

    /**
     * Starts MainActivity as the launcher does, with the terms accepted or not and no login or subscription left
     * over from an earlier test (settings and licence state are process-wide).
     */
    public static ActivityController<MainActivity> startMain(boolean termsAccepted) {
        AppSettings.getInstance().setCGUAccepted(termsAccepted);
        AppSettings.getInstance().setLoginOptions(0);
        IGNConfiguration.setCustomer_options(null);
        BasicTileProvider.setKeys();
        return launchMain();
    }

    /** Starts MainActivity as the launcher does, on the settings as they are. */
    public static ActivityController<MainActivity> launchMain() {
        StandInServer.ensureStarted();
        // a bound service answers with its binder on a device; Robolectric hands none unless told
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DataTransferService.class),
                Robolectric.buildService(DataTransferService.class).create().get().onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // fragmentMap installs its map click listener 3 s after the map is ready
        idleFor(4000);
        return controller;
    }

    public static MapLibreMap map(MainActivity main) {
        return ReflectionHelpers.getField(main.getFragmentMap(), "mapboxMap");
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (the stand-in server answers on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idleFor(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** True when the view is shown and at least partly on the screen. */
    public static boolean onScreen(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The texts of the views under root that are on the screen, joined by "|". */
    public static String screenTexts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!onScreen(view))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), sb);
    }

    /** The text of the last toast (NQToast shows its text in a view of its own). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** POSTs a JSON body to a stand-in admin path (https://host/standin/...), as a test's own setup. */
    public static String post(String url, String json) {
        return SearchJobSupport.send("POST", url, null, json);
    }

    /** One tile through MapLibre's HTTP request, as the native renderer asks for it; null unless answered 200. */
    public static byte[] fetchTile(String url) throws InterruptedException {
        final byte[][] body = new byte[1][];
        final CountDownLatch done = new CountDownLatch(1);
        new HttpRequestImpl().executeRequest(new HttpResponder() {
            @Override
            public void onResponse(int code, String etag, String modified, String cacheControl, String expires, String retryAfter, String rateLimit, byte[] data) {
                if (code == 200)
                    body[0] = data;
                done.countDown();
            }

            @Override
            public void handleFailure(int type, String message) {
                done.countDown();
            }
        }, 0, url, "", "", "", false);
        done.await(30, TimeUnit.SECONDS);
        return body[0];
    }

    /** The stand-in server's request log ("METHOD host/path?query -> status" lines). */
    public static String serverLog() {
        try {
            File log = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "server.log");
            return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
