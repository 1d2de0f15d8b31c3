/*
 * Tests the wallpaper engine and its renderer thread under Robolectric with native graphics. A
 * proxy SurfaceHolder hands out a Canvas over a test bitmap that records the source rect of each
 * bitmap drawn, and await polls conditions while the renderer thread runs. The first test swaps in
 * the recording holder by reflection and drives the engine through surface, size and visibility
 * callbacks. The second checks that a renderer given no canvas still stops cleanly.
 */
package com.fenrarex.launcher.core.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {

    /** The source rect of each frame drawn, in order. */
    final List<Rect> frames = new CopyOnWriteArrayList<>();
    /**
     * volatile because the renderer thread reads it inside lockCanvas while the test thread
     * replaces it for the wide surface.
     */
    volatile Bitmap surface = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);

    /** The host's surface: a holder whose canvas draws into a bitmap and records each frame. */
    SurfaceHolder holder() {
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    // Only lockCanvas gets a real answer; each call makes a new Canvas over the
                    // current surface bitmap, so frames drawn after surface is replaced land in
                    // the new bitmap.
                    if (method.getName().equals("lockCanvas")) {
                        return new Canvas(surface) {
                            @Override
                            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                                super.drawBitmap(bitmap, src, dst, paint);
                                // A copy is stored so the recorded rect stays fixed even if the
                                // caller later changes the same Rect object.
                                frames.add(new Rect(src));
                            }
                        };
                    }
                    return null;
                });
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 500 tries, about five seconds, then asserts once more so
        // that a timeout fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    Rect lastFrame() {
        // Callers use this only after a frame has been recorded; on an empty list it throws
        // IndexOutOfBoundsException.
        return frames.get(frames.size() - 1);
    }

    @Test
    public void engineDrawsCentreCroppedWhileVisibleAndStopsWithTheSurface() throws Exception {
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        // The engine already holds a renderer before onSurfaceCreated, so overwriting that
        // renderer's private surfaceHolder by reflection routes every frame through the recording
        // holder.
        Field rendererField = WallpaperEngine.class.getDeclaredField("renderer");
        rendererField.setAccessible(true);
        WallpaperRenderer renderer = (WallpaperRenderer) rendererField.get(engine);
        Field holderField = WallpaperRenderer.class.getDeclaredField("surfaceHolder");
        holderField.setAccessible(true);
        SurfaceHolder holder = holder();
        holderField.set(renderer, holder);

        // Each step waits until the renderer is parked in wait(), as a notify sent while it draws
        // is not kept.
        BooleanSupplier parked = () -> renderer.getState() == Thread.State.WAITING;
        engine.onSurfaceCreated(holder);
        await(() -> !frames.isEmpty() && parked.getAsBoolean());
        // A tall surface keeps the middle half of the 32 px square wallpaper's width.
        engine.onSurfaceChanged(holder, 0, 100, 200);
        // Only 16 of 32 columns fit a 1:2 surface, starting at (32 - 16) / 2 = 8, which gives the
        // rect 8,0 to 24,32.
        await(() -> lastFrame().equals(new Rect(8, 0, 24, 32)) && parked.getAsBoolean());
        // Sampling the surface centre shows that the cropped wallpaper reached the bitmap, not
        // only that the rect was right.
        assertEquals(Color.rgb(32, 96, 112), surface.getPixel(50, 100));

        // A wide surface keeps the middle half of its height.
        surface = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        engine.onSurfaceChanged(holder, 0, 200, 100);
        // A 2:1 surface keeps 16 of 32 rows, starting at (32 - 16) / 2 = 8.
        await(() -> lastFrame().equals(new Rect(0, 8, 32, 24)) && parked.getAsBoolean());

        // Paused until visible, then drawing frame after frame; paused again when hidden.
        int paused = frames.size();
        // No new frames during 50 ms shows that, while not visible, the renderer draws only when
        // the surface changes.
        Thread.sleep(50);
        assertEquals(paused, frames.size());
        engine.onVisibilityChanged(true);
        // More than ten new frames shows continuous drawing rather than a single redraw.
        await(() -> frames.size() > paused + 10);
        engine.onVisibilityChanged(false);
        // The count is taken only once the renderer is parked again, so a frame already under way
        // when it was hidden does not count as drawing while hidden.
        await(parked);
        int hidden = frames.size();
        Thread.sleep(50);
        assertEquals(hidden, frames.size());

        engine.onVisibilityChanged(true);
        engine.onSurfaceDestroyed(holder);
        // isAlive is checked with no wait, so onSurfaceDestroyed must return only after the thread
        // has ended, even while visible.
        assertFalse(renderer.isAlive());

        // A surface created again gets a renderer that draws and stops the same way.
        int destroyed = frames.size();
        // The renderer field is read again below because a new thread replaces the stopped one; a
        // Java Thread cannot be started twice.
        engine.onSurfaceCreated(holder);
        await(() -> frames.size() > destroyed);
        engine.onSurfaceDestroyed(holder);
        assertFalse(((Thread) rendererField.get(engine)).isAlive());
    }

    @Test
    public void rendererSkipsAMissingCanvasAndStopsWhenAskedMidFrame() throws InterruptedException {
        // The one-slot array lets the proxy's lambda reach the renderer, which is created only
        // after the proxy exists.
        WallpaperRenderer[] renderer = new WallpaperRenderer[1];
        // A surface that is not valid gives no canvas; the stop comes while that frame is drawn.
        SurfaceHolder invalid = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        // requestStop runs on the renderer thread itself, from within its own
                        // lockCanvas call.
                        renderer[0].requestStop();
                    }
                    return null;
                });
        renderer[0] = new WallpaperRenderer(invalid, RuntimeEnvironment.getApplication());
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Collecting uncaught errors turns a crash on the null canvas into a test failure instead
        // of a silent thread death.
        renderer[0].setUncaughtExceptionHandler((thread, error) -> errors.add(error));
        renderer[0].start();
        // The join is bounded at five seconds, and isAlive afterwards tells whether the thread
        // really ended.
        renderer[0].join(5000);
        assertFalse(renderer[0].isAlive());
        assertTrue(errors.isEmpty());
    }
}
