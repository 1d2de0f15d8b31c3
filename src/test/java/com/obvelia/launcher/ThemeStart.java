/*
 * Runs the theme activity under Robolectric, optionally with the launcher package installed, and
 * prints what the activity shows. installLauncher registers a PackageInfo with the shadow package
 * manager. It also maps the customize-service bind intent to a Binder that hands every transaction
 * to a LauncherCustomizeService, so calls arrive as marshalled Parcels. launch creates the
 * activity and drains the main looper, and await alternates real sleeps with looper advances so
 * work from other threads is delivered. start installs the launcher before launching, so both the
 * package and the binding exist when the activity is created.
 */
package com.obvelia.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrarex.launcher.app.LauncherCustomizeService;
import com.obvelia.launcher.istyle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's start in its host, Robolectric: installs the launcher stand-in as the properties ask,
 * launches ThemeActivity and prints what it shows. With -Dclick=true it also taps the bottom button.
 * <pre>mvn -B -q test -Dtest=ThemeStart [-Dlauncher.version=45] [-Dlauncher.theme=PACKAGE] [-Dclick=true]</pre>
 * The tests do the host's part through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeStart {

    /**
     * The PackageInfo, the bind intent's package and the component name all use this one value.
     */
    static final String LAUNCHER = "com.fenrarex.launcher";

    /**
     * Installs the launcher package at the given version and serves the stand-in's binder for its
     * customize service.
     */
    static LauncherCustomizeService installLauncher(int versionCode, String currentTheme) {
        // The starting theme may be null, as it is when start finds no launcher.theme property.
        return installLauncher(versionCode, new LauncherCustomizeService(RuntimeEnvironment.getApplication(), currentTheme));
    }

    /**
     * Returns the same instance it was given, so a test can read its theme after an apply.
     */
    static LauncherCustomizeService installLauncher(int versionCode, LauncherCustomizeService launcher) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = LAUNCHER;
        info.versionCode = versionCode;
        // For example, version 45 gives versionName "v45".
        info.versionName = "v" + versionCode;
        // Without this, the launcher package does not appear to be installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        // As from the launcher's own process: no local interface, so every call goes through transact.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return launcher.transact(code, data, reply, flags);
            }
        };
        // A bindService intent is answered with this binder only if it equals this one in action
        // and package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.fenrarex.launcher.ACTION_CUSTOMIZE_SERVICE").setPackage(LAUNCHER),
                new ComponentName(LAUNCHER, LAUNCHER + ".CustomizeService"), remote);
        return launcher;
    }

    static ThemeActivity launch() {
        // setup drives the activity through its creation lifecycle up to resumed. The idle that
        // follows runs work posted meanwhile, such as connection callbacks, before the caller
        // reads any views.
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs only the tasks already due and does not advance the looper clock, so delayed tasks
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the apply thread and the broadcasts it causes run until the condition holds, such as
     * the activity finishing.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before the first sleep, so a condition that already holds costs
        // nothing. Otherwise it gives up silently after 200 rounds, about 2 s of real time and of
        // looper time, so callers must check the condition again.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void start() throws InterruptedException {
        // Sends Log output, including the Launcher and Analytics tags, to the console.
        ShadowLog.stream = System.out;
        String version = System.getProperty("launcher.version");
        // If launcher.version is absent, no launcher is installed. A non-numeric value makes
        // parseInt throw.
        if (version != null) {
            installLauncher(Integer.parseInt(version), System.getProperty("launcher.theme"));
        }
        ThemeActivity activity = launch();
        ViewGroup pager = activity.findViewById(R.id.theme_swipe);
        View hint = activity.findViewById(R.id.theme_download_launcher_hint);
        System.out.println("Title:    " + ((Toolbar) activity.findViewById(R.id.action_bar)).getTitle());
        // Counts only the container's direct child views.
        System.out.println("Previews: " + pager.getChildCount());
        System.out.println("Button:   " + ((TextView) activity.findViewById(R.id.theme_bottom_btn)).getText());
        // Prints "-" when the hint is either GONE or INVISIBLE.
        System.out.println("Hint:     " + (hint.getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.theme_download_launcher_hint_text)).getText() : "-"));
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (Boolean.getBoolean("click")) {
            activity.findViewById(R.id.theme_bottom_btn).performClick();
            await(activity::isFinishing);
            Intent started;
            // Each call removes the intent it returns, so this loop drains every started activity
            // in order.
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("Started:  " + started);
            }
            // Prints false if await ran out of rounds first.
            System.out.println("Finished: " + activity.isFinishing());
        }
    }
}
