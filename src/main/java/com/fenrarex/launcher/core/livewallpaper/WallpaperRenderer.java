/*
 * Background thread that repeatedly draws a bundled bitmap onto a wallpaper surface, cropped
 * around its centre to the surface's aspect ratio and scaled to fill it. The engine calls pause,
 * resumeRendering, setSurfaceSize and requestStop from its own thread; each sets a field and
 * notifies this object's monitor, which run waits on while paused. A new renderer starts paused,
 * so after its first frame it blocks until resumed or notified.
 */
package com.fenrarex.launcher.core.livewallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import com.obvelia.launcher.istyle.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperRenderer extends Thread
{
    /**
     * Loop control: paused makes run wait after each frame, and running false ends the loop after
     * the current frame.
     */
    private boolean paused;
    private boolean running;

    private List items;

    private long lastDrawTime;

    private Context context;

    private Bitmap background;
    private SurfaceHolder surfaceHolder;

    /**
     * Surface size from setSurfaceSize, used in drawBackground only to work out the crop ratio.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    public WallpaperRenderer(SurfaceHolder holder, Context context)
    {
        surfaceHolder = holder;
        this.context = context;
        paused = true;
        items = new ArrayList();

        Resources res = context.getResources();
        // Decoded once per renderer, and the engine makes a new renderer each time the surface is
        // recreated.
        background = BitmapFactory.decodeResource(res, R.drawable.wallpaper);
    }

    private void drawBackground(Canvas canvas)
    {
        // draw bg 
        long timeNow = System.currentTimeMillis();

        RectF destBounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        Rect srcBounds;

        // calc bitmap bounds 
        int bitmapWidth = background.getWidth();
        int bitmapHeight = background.getHeight();

        int intercept;
        // Crops the bitmap to the surface ratio: for a 2000x1000 bitmap on a 1080x1920 surface,
        // ratioScreen is 0.5625 and ratioSrc 2.0, so the kept width is 562, intercept is 719 and
        // the source rectangle runs from x 719 to 1281 over the full height.
        float ratioScreen = (float) surfaceWidth / surfaceHeight;
        float ratioSrc = (float) bitmapWidth / bitmapHeight;
        if (ratioSrc > ratioScreen)
        {
            bitmapWidth = (int) (bitmapHeight * ratioScreen);
            intercept = (background.getWidth() - bitmapWidth) / 2;
            srcBounds = new Rect(intercept, 0, background.getWidth() - intercept, background.getHeight());
        } else
        {
            // Otherwise the bitmap is relatively taller than the surface, so equal bands are cut
            // from the top and bottom instead.
            bitmapHeight = (int) (bitmapWidth / ratioScreen);
            intercept = (background.getHeight() - bitmapHeight) / 2;
            srcBounds = new Rect(0, intercept, background.getWidth(), background.getHeight() - intercept);
        }

        // scale to view 
        canvas.drawBitmap(background, srcBounds, destBounds, null);

        lastDrawTime = timeNow;
    }

    public void pause()
    {
        paused = true;
        // notify needs the monitor held; it wakes run if it is waiting so the changed flag is seen
        // at once.
        synchronized (this)
        {
            this.notify();
        }
    }

    public void setSurfaceSize(int width, int height)
    {
        surfaceWidth = width;
        surfaceHeight = height;

        // Wakes a paused loop so one frame is drawn at the new size before it waits again.
        synchronized (this)
        {
            this.notify();
        }
    }

    public void resumeRendering()
    {
        paused = false;
        synchronized (this)
        {
            this.notify();
        }
    }

    public void requestStop()
    {
        running = false;
        synchronized (this)
        {
            this.notify();
        }
    }

    public void run()
    {
        Canvas canvas = null;
        running = true;

        while (running)
        {
            try
            {
                // lockCanvas returns null while the surface is not valid, so the frame is drawn
                // and posted back only when a canvas was obtained.
                canvas = surfaceHolder.lockCanvas(null);
                if (canvas != null)
                {
                    synchronized (surfaceHolder)
                    {
                        drawBackground(canvas);
                    }
                }
            } finally
            {
                // Posting in finally hands the locked canvas back to the surface even if drawing
                // throws.
                if (canvas != null)
                {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

            synchronized (this)
            {
                // While not paused the loop redraws continuously without sleeping; while paused it
                // blocks here until a control method calls notify. A stop requested while the
                // frame was drawn is seen here, so the thread does not wait for a notify already
                // sent.
                if (paused && running)
                {
                    try
                    {
                        this.wait();
                    } catch (Exception e)
                    {
                    }
                }
            }
        }
    }  

}
