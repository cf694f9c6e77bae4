package lanmelia.ignrando;

/**
 * Robolectric's stand-in for the manifest's application in tests and in StartApp: IGNRandoApp itself, with one
 * host difference mended. Retrofit picks its callback executor from java.vm.name; on a device ("Dalvik") it
 * calls back on the main thread, on this JVM on OkHttp's threads. Retrofit's platform is set up here as on a device.
 */
public class TestIGNRandoApp extends IGNRandoApp {
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestIGNRandoApp.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
