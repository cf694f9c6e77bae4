package lanmelia.ignrando;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * Robolectric's stand-in for the manifest's application in tests and in StartApp: IGNRandoApp itself, with one
 * host difference mended. Retrofit picks its callback executor from java.vm.name; on a device ("Dalvik") it
 * calls back on the main thread, on this JVM on OkHttp's threads. Retrofit's platform is set up here as on a device.
 * Robolectric starts no content provider of the manifest by itself: Picasso's, which hands Picasso.get() its
 * context, is started here before the application, as on a device.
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

    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        super.onCreate();
    }
}
