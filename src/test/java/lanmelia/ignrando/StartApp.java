package lanmelia.ignrando;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.http.HttpResponder;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.module.http.HttpRequestImpl;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.Property;
import org.maplibre.android.style.layers.RasterLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The program's start under Robolectric, its host here: hands IGNRandoApp and MainActivity to Robolectric,
 * waits until the main looper is idle, writes the screen to target/screen.png and prints the texts it shows.
 * The renderer stand-in draws nothing: the visible tiles of the map's visible raster layers are requested here
 * as the native renderer requests them (MapLibre's HTTP request, whose client the app gave CustomTileInterceptor)
 * and painted under the app's views; open dialogs are drawn over them.
 * Run with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName("lanmelia.ignrando.MainActivity");
        Activity activity = Robolectric.buildActivity(main).setup().get();
        // the start's delayed steps (incoming intent 1 s, map click handling 3 s, update check 5 s) run as on a device
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Object fragmentMap = ReflectionHelpers.callInstanceMethod(activity, "getFragmentMap");
        MapLibreMap map = ReflectionHelpers.getField(fragmentMap, "mapboxMap");
        MapView mapView = ReflectionHelpers.getField(fragmentMap, "mapboxView");
        String tiles = map == null || map.getStyle() == null ? "map not ready" : drawTiles(map, mapView, canvas);
        root.setBackground(null);
        root.draw(canvas);
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
                View decor = dialog.getWindow().getDecorView();
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((bitmap.getWidth() - decor.getWidth()) / 2f, (bitmap.getHeight() - decor.getHeight()) / 2f);
                decor.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        if (map != null && map.getStyle() != null)
            System.out.println("Map: style " + map.getStyle().isFullyLoaded() + ", camera " + map.getCameraPosition().target + " zoom " + map.getCameraPosition().zoom);
        System.out.println("Map tiles: " + tiles);
        printTexts(root);
        for (Dialog dialog : shown) {
            System.out.println("-- dialog " + dialog.getClass().getSimpleName() + " --");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /** Requests and paints the tiles that cover the map view for each visible raster layer; tells what it did. */
    private static String drawTiles(MapLibreMap map, MapView mapView, Canvas canvas) throws Exception {
        JsonObject sources = JsonParser.parseString(map.getStyle().getJson()).getAsJsonObject().getAsJsonObject("sources");
        int[] at = new int[2];
        mapView.getLocationInWindow(at);
        LatLngBounds region = map.getProjection().getVisibleRegion().latLngBounds;
        StringBuilder told = new StringBuilder();
        for (Layer layer : map.getStyle().getLayers()) {
            if (!(layer instanceof RasterLayer) || !Property.VISIBLE.equals(layer.getVisibility().getValue()))
                continue;
            JsonObject source = sources.getAsJsonObject(((RasterLayer) layer).getSourceId());
            if (source == null || !source.has("tiles"))
                continue;
            String template = source.getAsJsonArray("tiles").get(0).getAsString();
            int tileSize = source.has("tileSize") ? source.get("tileSize").getAsInt() : 512;
            int z = (int) Math.max(0, Math.min(22, Math.round(map.getCameraPosition().zoom + Math.log(512.0 / tileSize) / Math.log(2))));
            int n = 1 << z;
            int x0 = tileX(region.getLonWest(), n), x1 = tileX(region.getLonEast(), n);
            int y0 = tileY(region.getLatNorth(), n), y1 = tileY(region.getLatSouth(), n);
            int requested = 0, answered = 0;
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    requested++;
                    Bitmap tile = fetch(template.replace("{z}", "" + z).replace("{x}", "" + x).replace("{y}", "" + y));
                    if (tile == null)
                        continue;
                    answered++;
                    PointF nw = map.getProjection().toScreenLocation(new LatLng(tileLat(y, n), tileLon(x, n)));
                    PointF se = map.getProjection().toScreenLocation(new LatLng(tileLat(y + 1, n), tileLon(x + 1, n)));
                    canvas.drawBitmap(tile, null, new RectF(at[0] + nw.x, at[1] + nw.y, at[0] + se.x, at[1] + se.y), null);
                }
            }
            told.append(layer.getId()).append(" z").append(z).append(": ").append(requested).append(" requested, ").append(answered).append(" answered; ");
        }
        return told.length() == 0 ? "no visible raster layer" : told.toString();
    }

    /** One tile through MapLibre's HTTP request, as the renderer asks for it. */
    private static Bitmap fetch(String url) throws InterruptedException {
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
        return body[0] == null ? null : BitmapFactory.decodeByteArray(body[0], 0, body[0].length);
    }

    private static int tileX(double lon, int n) {
        return (int) Math.max(0, Math.min(n - 1, Math.floor((lon + 180) / 360 * n)));
    }

    private static int tileY(double lat, int n) {
        double r = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat)));
        return (int) Math.max(0, Math.min(n - 1, Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n)));
    }

    private static double tileLon(int x, int n) {
        return x * 360.0 / n - 180;
    }

    private static double tileLat(int y, int n) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))));
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
