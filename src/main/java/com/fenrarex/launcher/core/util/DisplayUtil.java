/*
 * Static helpers for layout direction, dp-to-pixel conversion and starting the launcher's home
 * activity, optionally with a theme package for it to load as it starts.
 */
package com.fenrarex.launcher.core.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class DisplayUtil
{
    /**
     * Computed once when the class loads, from the device's API level.
     */
    public static final boolean IS_LOLLIPOP_OR_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private static final String LAUNCHER_PACKAGE = "com.fenrarex.launcher";

    /**
     * Follows the default locale's layout direction.
     */
    public static boolean isRtl()
    {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static int dpToPx(float dp)
    {
        // Uses the system display density rather than an Activity's; for example, 10 dp at density
        // 2.75 is 27.5, which rounds to 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Brings the launcher up as the home screen.
     */
    public static void startLauncher(Activity activity)
    {
        activity.startActivity(launcherIntent());
    }

    /**
     * As startLauncher(Activity), and the launcher loads the given theme package as it starts.
     */
    public static void startLauncher(Activity activity, String theme)
    {
        // The extra's key must match the one the launcher reads; ThemeActivityTest expects this
        // same key when a theme apply is deferred.
        activity.startActivity(launcherIntent().putExtra("load.theme.on.launch", theme));
    }

    private static Intent launcherIntent()
    {
        // The home category together with setPackage restricts the intent to the launcher's home
        // activity, and FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setPackage(LAUNCHER_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
