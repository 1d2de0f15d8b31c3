/*
 * Drives one live-wallpaper surface by passing surface and visibility callbacks to a
 * WallpaperRenderer drawing thread. The renderer is built in the constructor, started when the
 * surface is created, resized on surface changes, paused and resumed with visibility, and stopped
 * and joined when the surface goes away. A thread can be started only once, so a replacement
 * renderer is made whenever the surface comes back. Offset, preference and touch callbacks add
 * nothing of their own.
 */
package com.fenrarex.launcher.core.livewallpaper;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class WallpaperEngine extends WallpaperService.Engine
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final LiveWallpaperService service;
    private WallpaperRenderer renderer;

    WallpaperEngine(LiveWallpaperService service)
    {
        // The engine is an inner class of WallpaperService, so the outer service instance has to
        // be supplied through this qualified super call.
        service.super();
        this.service = service;
        SurfaceHolder holder = getSurfaceHolder();
        renderer = new WallpaperRenderer(holder, service.getApplicationContext());
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder)
    {
        super.onCreate(surfaceHolder);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Only asks the renderer loop to end; unlike onSurfaceDestroyed it does not wait for the
        // thread.
        renderer.requestStop();
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
    {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {

    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        super.onSurfaceChanged(holder, format, width, height);
        renderer.setSurfaceSize(width, height);
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder)
    {
        super.onSurfaceCreated(holder);
        // A thread runs once, so a surface created again after onSurfaceDestroyed gets a new
        // renderer, drawing at once if the wallpaper is visible.
        if (renderer.getState() != Thread.State.NEW)
        {
            renderer = new WallpaperRenderer(holder, service.getApplicationContext());
            if (isVisible())
                renderer.resumeRendering();
        }
        // start thread
        renderer.start();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder)
    {
        super.onSurfaceDestroyed(holder);
        // stop thread and wait for it to finish
        boolean retry = true;
        renderer.requestStop();
        // The join is retried after each interrupt so this callback returns only once the drawing
        // thread has finished and can no longer lock the surface's canvas.
        while (retry)
        {
            try
            {
                renderer.join();
                retry = false;

            } catch (InterruptedException e)
            {

            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        // Resuming wakes the renderer's wait so drawing restarts; pausing lets it block after the
        // frame it is drawing.
        if (visible)
        {
            renderer.resumeRendering();
        } else
        {
            renderer.pause();
        }
    }
}
