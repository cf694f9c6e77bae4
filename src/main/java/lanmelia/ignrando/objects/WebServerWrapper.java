/*
 * Holds a static array of TinyWebServer slots sized by MAX_NO_WEB_SERVERS, next to static Start
 * and Stop entry points.
 */
package lanmelia.ignrando.objects;

import lanmelia.ignrando.Utils.TinyWebServer;

public class WebServerWrapper {
    public static int MAX_NO_WEB_SERVERS = 4;

    private static TinyWebServer[] servers = new TinyWebServer[MAX_NO_WEB_SERVERS];

    public static void  Start() { }
    public static void  Stop() { }
}
