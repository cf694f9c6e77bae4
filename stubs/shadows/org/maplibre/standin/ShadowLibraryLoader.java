// Stand-in for the MapLibre native renderer (libmaplibre.so), written for this project: the JVM
// cannot load the Android binary, and the native methods it would provide are answered by the
// other shadows of this package, so loading it does nothing.
package org.maplibre.standin;

import org.maplibre.android.LibraryLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LibraryLoader.class, isInAndroidSdk = false)
public class ShadowLibraryLoader {

    @Implementation
    protected static void load() {
    }
}
