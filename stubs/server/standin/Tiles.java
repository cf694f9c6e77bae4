// Stand-in for the map tile servers (WMTS/WMS/XYZ) and shop images the app loads, written for this project.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Every tile request gets a plain PNG of one colour, the colour worked out from the layer the
 * request names (WMTS/WMS LAYER or LAYERS, else the path without its z/x/y numbers), so each layer
 * shows its own colour. Size: WIDTH/HEIGHT when given (WMS), 512 for "@2x" tiles, else 256.
 * Requests for PNG get a half-transparent tile (overlays stay see-through), others an opaque one.
 */
class Tiles {
    private static final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    static void handle(Main.Req r) throws IOException {
        String layer = r.paramIgnoreCase("LAYER");
        if (layer == null)
            layer = r.paramIgnoreCase("LAYERS");
        if (layer == null)
            layer = r.host + r.path.replaceAll("/\\d+(?=/|\\.|@|$)", "").replaceAll("(@2x)?\\.[A-Za-z0-9]+$", "");
        int width = 256;
        int height = 256;
        String w = r.paramIgnoreCase("WIDTH");
        String h = r.paramIgnoreCase("HEIGHT");
        if (w != null && h != null) {
            width = Math.max(1, Math.min(2048, Integer.parseInt(w.trim())));
            height = Math.max(1, Math.min(2048, Integer.parseInt(h.trim())));
        } else if (r.path.contains("@2x")) {
            width = 512;
            height = 512;
        }
        String format = r.paramIgnoreCase("FORMAT");
        boolean png = format != null ? format.toLowerCase(Locale.ROOT).contains("png") : r.path.toLowerCase(Locale.ROOT).endsWith(".png");
        int rgb = colour(layer);
        String key = rgb + "/" + width + "x" + height + "/" + png;
        byte[] bytes = cache.get(key);
        if (bytes == null) {
            bytes = solidPng(width, height, rgb, png ? 0x80 : 0xff);
            cache.put(key, bytes);
        }
        r.send(200, "image/png", bytes);
    }

    /** A light, map-like colour taken from the layer name. */
    static int colour(String layer) {
        int hash = layer.toUpperCase(Locale.ROOT).hashCode();
        int red = 0x60 + ((hash >>> 16) & 0xff) * 0x90 / 0xff;
        int green = 0x60 + ((hash >>> 8) & 0xff) * 0x90 / 0xff;
        int blue = 0x60 + (hash & 0xff) * 0x90 / 0xff;
        return (red << 16) | (green << 8) | blue;
    }

    /** PNG file bytes: RGBA, 8 bits a channel, every pixel the given colour and alpha. */
    static byte[] solidPng(int width, int height, int rgb, int alpha) {
        byte[] row = new byte[1 + width * 4];
        for (int x = 0; x < width; x++) {
            row[1 + x * 4] = (byte) (rgb >> 16);
            row[2 + x * 4] = (byte) (rgb >> 8);
            row[3 + x * 4] = (byte) rgb;
            row[4 + x * 4] = (byte) alpha;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int y = 0; y < height; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput())
                idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.finish();
        while (!deflater.finished())
            idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteBuffer ihdr = ByteBuffer.allocate(13);
        ihdr.putInt(width).putInt(height).put((byte) 8).put((byte) 6).put((byte) 0).put((byte) 0).put((byte) 0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
