package lanmelia.ignrando.Utils;

/**
 * Slot type of WebServerWrapper. No server is started: CustomTileInterceptor answers the
 * localhost tile URLs in-process.
 */
public class TinyWebServer {
}
