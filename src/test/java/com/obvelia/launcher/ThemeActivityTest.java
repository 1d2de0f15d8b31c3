/*
 * Drives ThemeActivity under Robolectric, with ThemeStart helpers that launch the activity,
 * install a fake launcher at a given version with a customize service, and idle or await the main
 * looper. Analytics events are read back from log lines tagged Analytics, and the indicator is
 * read by drawing it into a bitmap. The pager is moved with synthetic touch events and settled by
 * stepping the looper and calling computeScroll. The tests cover the preview pager and indicator,
 * the button's state for missing, outdated and current launchers, the store and open actions, and
 * the success, deferred and failure paths of apply.
 */
package com.obvelia.launcher;

import static com.obvelia.launcher.ThemeStart.LAUNCHER;
import static com.obvelia.launcher.ThemeStart.await;
import static com.obvelia.launcher.ThemeStart.idle;
import static com.obvelia.launcher.ThemeStart.installLauncher;
import static com.obvelia.launcher.ThemeStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrarex.launcher.app.LauncherCustomizeService;
import com.fenrarex.launcher.core.theme.RatioLayout;
import com.obvelia.launcher.istyle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeActivityTest {

    static final String THEME = "com.obvelia.launcher.istyle";
    /**
     * These match RailPageIndicator's rail and highlight colours, so indicatorMarks can tell which
     * page is current.
     */
    static final int RAIL = 0x33000000;
    static final int HIGHLIGHT = 0xFF1E88E5;

    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Each message is the event name, with any type appended, as in "Main_Btn_Clicked
            // type=Apply".
            events.add(item.msg);
        }
        return events;
    }

    static void assertButton(ThemeActivity activity, String text, String hint) {
        assertEquals(text, ((TextView) activity.findViewById(R.id.theme_bottom_btn)).getText().toString());
        View hintView = activity.findViewById(R.id.theme_download_launcher_hint);
        // The hint must be visible exactly when a hint text is expected; with null, only its
        // absence is checked.
        assertEquals(hint != null, hintView.getVisibility() == View.VISIBLE);
        if (hint != null) {
            assertEquals(hint, ((TextView) activity.findViewById(R.id.theme_download_launcher_hint_text)).getText().toString());
        }
    }

    /** The colour in the middle of each mark the indicator draws, left to right. */
    static List<Integer> indicatorMarks(ThemeActivity activity) {
        View indicator = activity.findViewById(R.id.theme_intro_page_indicator);
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        List<Integer> marks = new ArrayList<>();
        // The middle row is scanned: each run of non-transparent pixels is one mark, and its
        // centre pixel's colour is recorded. On the current page the opaque highlight covers the
        // rail, so that mark reads HIGHLIGHT.
        int y = bitmap.getHeight() / 2;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int start = x;
            while (x < bitmap.getWidth() && bitmap.getPixel(x, y) != 0) {
                x++;
            }
            if (x > start) {
                marks.add(bitmap.getPixel((start + x) / 2, y));
            }
        }
        return marks;
    }

    static void click(ThemeActivity activity) {
        activity.findViewById(R.id.theme_bottom_btn).performClick();
    }

    /** Runs the pager's snap animation to its end, as frames would. */
    static void settle(View pager) {
        // 150 steps of 10 ms give the snap animation 1.5 s to finish, and computeScroll is called
        // by hand because nothing draws frames here.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.computeScroll();
        }
    }

    /** A finger from x to each of the given points, one every stepMillis, lifted at the last. */
    static void drag(View pager, int stepMillis, int x, int... points) {
        long time = SystemClock.uptimeMillis();
        // Every event uses y = 100, so the finger moves only horizontally, and each event carries
        // its own time so the pager can work out velocity.
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 0; i < points.length; i++) {
            time += stepMillis;
            // The last point is the lift, so a repeated final point, as in the slow drag, ends
            // with no movement in its last step.
            int action = i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time, action, points[i], 100, 0));
        }
    }

    @Test
    public void showsTitlePreviewsIndicatorAndDownloadButton() {
        ThemeActivity activity = launch();
        assertEquals("iStyle", ((Toolbar) activity.findViewById(R.id.action_bar)).getTitle().toString());
        ViewGroup pager = activity.findViewById(R.id.theme_swipe);
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < 3; i++) {
            RatioLayout page = (RatioLayout) pager.getChildAt(i);
            assertTrue(page.getHeight() > 0);
            // Each page's width follows 9:16 from its height, using integer division.
            assertEquals(page.getHeight() * 9 / 16, page.getWidth());
            assertEquals(i, ((ImageView) page.getChildAt(0)).getTag());
        }
        // On first show, the first page is highlighted.
        assertEquals(Arrays.asList(HIGHLIGHT, RAIL, RAIL), indicatorMarks(activity));
        assertButton(activity, "Download", "Install the launcher to use this theme.");
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void dragAndFlingSnapToPagesAndLogSlides() {
        ThemeActivity activity = launch();
        View pager = activity.findViewById(R.id.theme_swipe);
        // One page step is a page's width plus 16 px of spacing, and page n scrolls to n times
        // this step.
        int pageWidth = ((ViewGroup) pager).getChildAt(0).getWidth() + 16;
        assertEquals(0, pager.getScrollX());

        // A slow drag of 220 px, more than half a page, snaps to the nearest page.
        drag(pager, 100, 300, 280, 260, 240, 220, 200, 180, 160, 140, 120, 100, 80, 60, 60);
        settle(pager);
        assertEquals(pageWidth, pager.getScrollX());
        assertEquals(Arrays.asList("Main_Preview_Slided"), events());
        assertEquals(Arrays.asList(RAIL, HIGHLIGHT, RAIL), indicatorMarks(activity));

        // A quick short drag to the left is a fling: one page on from the current one.
        drag(pager, 20, 300, 270, 240, 210, 180);
        settle(pager);
        assertEquals(2 * pageWidth, pager.getScrollX());
        assertEquals(Arrays.asList(RAIL, RAIL, HIGHLIGHT), indicatorMarks(activity));

        // A fling to the right goes one page back.
        drag(pager, 20, 100, 130, 160, 190, 220);
        settle(pager);
        assertEquals(pageWidth, pager.getScrollX());
        // Three slides have been logged so far: the slow drag, the fling left and the fling right.
        assertEquals(3, events().size());

        // A relayout keeps the page shown.
        pager.requestLayout();
        // After requestLayout re-measures the pages, the scroll must stay on the shown page rather
        // than going back to 0.
        settle(pager);
        assertEquals(pageWidth, pager.getScrollX());
        assertEquals(Arrays.asList(RAIL, HIGHLIGHT, RAIL), indicatorMarks(activity));
    }

    @Test
    public void tapOnPreviewScrollsToItWithoutSlideEvent() {
        ThemeActivity activity = launch();
        ViewGroup pager = activity.findViewById(R.id.theme_swipe);
        ((ViewGroup) pager.getChildAt(1)).getChildAt(0).performClick();
        settle(pager);
        assertTrue(pager.getScrollX() > 0);
        // The tap scrolled to page 1 and logged only a click, not a slide.
        assertEquals(Arrays.asList("Main_Preview_Clicked"), events());

        // A tap on the page already shown logs no slide, and the next real slide still counts.
        ShadowLog.clear();
        ((ViewGroup) pager.getChildAt(1)).getChildAt(0).performClick();
        // The second tap targets page 1, which is already shown, so it moves nothing and only logs
        // a click.
        settle(pager);
        assertEquals(Arrays.asList("Main_Preview_Clicked"), events());
        // A fling right from page 1 returns to page 0 and logs a slide, which shows that the tap
        // left slide logging working.
        drag(pager, 20, 100, 130, 160, 190, 220);
        settle(pager);
        assertEquals(0, pager.getScrollX());
        assertEquals(Arrays.asList("Main_Preview_Clicked", "Main_Preview_Slided"), events());
    }

    @Test
    public void buttonFollowsTheLauncherState() {
        // The minimum version is checked before the service: this one would report this theme.
        installLauncher(39, THEME);
        // Version 39 is below the minimum, so Upgrade wins over the theme match the service would
        // report.
        assertButton(launch(), "Upgrade", "Update the launcher to use this theme.");
        // Below the target version but at the minimum only warns.
        installLauncher(42, "other.theme");
        // Version 42 is at or above the minimum but below the target, and the current theme is
        // another one, so the button is Apply.
        assertButton(launch(), "Apply", null);
        installLauncher(45, THEME);
        // When the launcher's current theme is this theme, the button opens the launcher instead.
        assertButton(launch(), "Open", null);
    }

    @Test
    public void buttonFollowsLauncherInstallAndRemoval() {
        ThemeActivity activity = launch();
        assertButton(activity, "Download", "Install the launcher to use this theme.");
        Application app = RuntimeEnvironment.getApplication();

        installLauncher(45, "other.theme");
        // The broadcast makes the activity check again, and idle runs the receiver on the main
        // looper before the assertion.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + LAUNCHER)));
        idle();
        assertButton(activity, "Apply", null);

        // The package is deleted before the removal broadcast, so the check finds it gone.
        shadowOf(app.getPackageManager()).deletePackage(LAUNCHER);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + LAUNCHER)));
        idle();
        assertButton(activity, "Download", "Install the launcher to use this theme.");
    }

    @Test
    public void downloadAndUpgradeOpenTheLauncherStorePage() {
        // The first launch has no launcher, so its click is Download; the second has version 39,
        // so its click is Upgrade.
        click(launch());
        // The (String) cast picks the installLauncher overload that takes a current theme over the
        // one that takes a service.
        installLauncher(39, (String) null);
        click(launch());
        // Started activities are read back in order, so the first is the download and the second
        // the upgrade.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent upgrade = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.fenrarex.launcher", download.getDataString());
        assertEquals(download.getDataString(), upgrade.getDataString());
        assertEquals(Arrays.asList("Main_Btn_Clicked type=NeedDownload", "Main_Btn_Clicked type=NeedsUpdate"), events());
    }

    @Test
    public void applySetsThemeStartsLauncherAndFinishes() throws InterruptedException {
        LauncherCustomizeService launcher = installLauncher(45, "other.theme");
        ThemeActivity activity = launch();
        click(activity);
        // The dialog shows as soon as the button is clicked, before the service calls finish.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Applying theme…", shadowOf(dialog).getMessage().toString());

        // Apply finishes off the test thread's path, so await polls until the activity is
        // finishing.
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
        // The fake launcher's service now reports this theme as current.
        assertEquals(THEME, launcher.getCurrentTheme());
        assertEquals("Theme applied.", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LAUNCHER, started.getPackage());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        // With no deferral in the finished broadcast, the launcher is started plainly, without the
        // theme extra.
        assertNull(started.getStringExtra("load.theme.on.launch"));
        // The second log under the tag Launcher is notifyThemeApplied, so it follows exactly one
        // earlier logged call.
        assertEquals("notifyThemeApplied", ShadowLog.getLogsForTag("Launcher").get(1).msg);
        assertEquals(Arrays.asList("Main_Btn_Clicked type=Apply"), events());
    }

    @Test
    public void deferredApplyStartsLauncherWithTheTheme() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A launcher that defers loading to its next start says so in the finished broadcast, and
        // here its service goes away before the broadcast is handled.
        installLauncher(45, new LauncherCustomizeService(app, "other.theme") {
            @Override
            public void applyTheme(String themePackage) {
                ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
                // The disconnect is posted instead of called directly, so it happens after this
                // binder call returns and leaves the activity without a service when the broadcast
                // arrives.
                new Handler(Looper.getMainLooper()).post(() -> connection.onServiceDisconnected(null));
                // Echoing the theme under load.theme.on.launch is the signal that loading waits
                // for the launcher's next start.
                app.sendBroadcast(new Intent("com.fenrarex.launcher.broadcast.THEME_RELOAD_FINISHED")
                        .putExtra("load.theme.on.launch", themePackage));
            }
        });
        ThemeActivity activity = launch();
        click(activity);
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("The theme is applied when the launcher starts.", ShadowToast.getTextOfLatestToast());
        // The launcher is then started with the theme extra, the form
        // DisplayUtil.startLauncher(activity, theme) builds.
        assertEquals(THEME, shadowOf(activity).getNextStartedActivity().getStringExtra("load.theme.on.launch"));
    }

    @Test
    public void failedApplyDismissesTheDialogAndStays() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher dies during applyTheme, its second call.
        installLauncher(45, new LauncherCustomizeService(app, "other.theme") {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // FIRST_CALL_TRANSACTION + 1 is applyTheme's code in CustomizeServiceStub, so
                // getCurrentTheme, at FIRST_CALL_TRANSACTION, still succeeds.
                if (code == IBinder.FIRST_CALL_TRANSACTION + 1) {
                    // DeadObjectException is a RemoteException, the kind a caller sees when the
                    // process behind a binder has died.
                    throw new DeadObjectException();
                }
                return super.onTransact(code, data, reply, flags);
            }
        });
        ThemeActivity activity = launch();
        click(activity);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        // After the failure the dialog is gone and the activity stays open.
        assertFalse(activity.isFinishing());
        // No ThemeReloadReceiver may stay registered after a failed apply, so a later finished
        // broadcast finds no receiver from it.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() instanceof ThemeReloadReceiver);
        }
    }

    @Test
    public void openStartsTheLauncher() {
        installLauncher(45, THEME);
        ThemeActivity activity = launch();
        click(activity);
        // Open starts the launcher through its ACTION_START action, not through the home intent
        // built by DisplayUtil.
        assertEquals("com.fenrarex.launcher.ACTION_START", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList("Main_Btn_Clicked type=Open"), events());
    }
}
