// Stand-in for the launcher app com.fenrarex.launcher, another app that is not to be had here:
// the binder of its customize service. It keeps the current theme; applying one stores it and
// broadcasts that the reload finished; each call is logged under the tag Launcher. The host
// serves it for com.fenrarex.launcher.ACTION_CUSTOMIZE_SERVICE.
package com.fenrarex.launcher.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenrarex.launcher.CustomizeServiceStub;

public class LauncherCustomizeService extends CustomizeServiceStub {

    static final String TAG = "Launcher";

    private final Context context;
    private String currentTheme;

    public LauncherCustomizeService(Context context, String currentTheme) {
        this.context = context;
        this.currentTheme = currentTheme;
    }

    @Override
    public String getCurrentTheme() {
        return currentTheme;
    }

    @Override
    public void applyTheme(String themePackage) {
        Log.i(TAG, "applyTheme " + themePackage);
        currentTheme = themePackage;
        context.sendBroadcast(new Intent("com.fenrarex.launcher.broadcast.THEME_RELOAD_FINISHED"));
    }

    @Override
    public void notifyThemeApplied() {
        Log.i(TAG, "notifyThemeApplied");
    }
}
