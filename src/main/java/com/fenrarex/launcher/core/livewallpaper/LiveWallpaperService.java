/*
 * Android wallpaper service that gives each requested engine a new WallpaperEngine bound to this
 * service; its lifecycle overrides only call the base class.
 */
package com.fenrarex.launcher.core.livewallpaper;

import android.service.wallpaper.WallpaperService;

public class LiveWallpaperService
        extends WallpaperService
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine()
    {
        return new WallpaperEngine(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
