// Stand-in for the MapLibre native renderer (libmaplibre.so), written for this project: the drawing
// surface of org.maplibre.android.maps.renderer.surfaceview.MapLibreSurfaceView without its GL render
// thread. The surface counts as created once the view is attached and laid out with a size, which
// is when MapLibre's renderer tells MapView to build its map (and OnMapReadyCallback fires).
package org.maplibre.standin;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.maplibre.android.maps.renderer.MapRenderer;
import org.maplibre.android.maps.renderer.surfaceview.MapLibreSurfaceView;
import org.maplibre.android.maps.renderer.surfaceview.SurfaceViewMapRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(value = MapLibreSurfaceView.class, isInAndroidSdk = false)
public class ShadowMapLibreSurfaceView extends ShadowSurfaceView {

    @RealObject
    private MapLibreSurfaceView surfaceView;

    private SurfaceViewMapRenderer renderer;
    private MapRenderer.RenderingRefreshMode refreshMode = MapRenderer.RenderingRefreshMode.WHEN_DIRTY;
    private boolean surfaceCreated;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean listening;

    private final View.OnLayoutChangeListener layoutListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateSurface();

    @Implementation
    protected void setRenderer(SurfaceViewMapRenderer renderer) {
        this.renderer = renderer;
        ReflectionHelpers.setField(MapLibreSurfaceView.class, surfaceView, "renderer", renderer);
    }

    @Implementation
    protected void setRenderingRefreshMode(MapRenderer.RenderingRefreshMode mode) {
        refreshMode = mode;
    }

    @Implementation
    protected MapRenderer.RenderingRefreshMode getRenderingRefreshMode() {
        return refreshMode;
    }

    @Implementation
    protected void requestRender() {
    }

    /**
     * Here the queued event runs later on the main looper through post, not on a render thread, so
     * it waits until that looper runs.
     */
    @Implementation
    protected void queueEvent(Runnable r) {
        surfaceView.post(r);
    }

    /**
     * Returns at once; the real view blocks until its render thread has drained its event queue.
     */
    @Implementation
    protected void waitForEmpty() {
    }

    /**
     * Empty here because there is no render thread to pause, unlike the real view.
     */
    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        updateSurface();
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        updateSurface();
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        destroySurface();
    }

    /**
     * Returns at once instead of waiting for a frame to be drawn.
     */
    @Implementation
    protected void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Implementation
    protected void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        surfaceView.post(finishDrawing);
    }

    @Implementation
    protected void onAttachedToWindow() {
        if (!listening) {
            surfaceView.addOnLayoutChangeListener(layoutListener);
            listening = true;
        }
        updateSurface();
    }

    @Implementation
    protected void onDetachedFromWindow() {
        if (listening) {
            surfaceView.removeOnLayoutChangeListener(layoutListener);
            listening = false;
        }
        destroySurface();
        reflector(SurfaceViewReflector.class, surfaceView).onDetachedFromWindow();
    }

    private void updateSurface() {
        if (renderer == null || !surfaceView.isAttachedToWindow()) {
            return;
        }
        int w = surfaceView.getWidth();
        int h = surfaceView.getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (!surfaceCreated) {
            surfaceCreated = true;
            renderer.onSurfaceCreated(getHolder().getSurface());
        }
        if (w != surfaceWidth || h != surfaceHeight) {
            surfaceWidth = w;
            surfaceHeight = h;
            renderer.onSurfaceChanged(w, h);
        }
    }

    private void destroySurface() {
        if (surfaceCreated && renderer != null) {
            surfaceCreated = false;
            surfaceWidth = 0;
            surfaceHeight = 0;
            renderer.onSurfaceDestroyed();
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
