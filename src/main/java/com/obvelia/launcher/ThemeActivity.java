/*
 * Screen that shows the theme's preview images and one bottom button whose label and action follow
 * a ThemeState. resolveState derives that state from three things: whether the launcher package is
 * installed, how its version code compares with this theme's minimum, and, once the launcher's
 * customize service is bound through ThemeConnection, whether this package is the current theme.
 * updateButton reapplies the state whenever the service connects or PackageChangeReceiver reports
 * an install or removal. Applying the theme shows a loading dialog and hands the work to
 * ThemeReloadThread, which reads launcherService and themePackage from here.
 */
package com.obvelia.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrarex.launcher.CustomizeService;
import com.fenrarex.launcher.core.BaseActivity;
import com.fenrarex.launcher.core.util.DisplayUtil;
import com.fenrarex.launcher.core.util.ViewFinder;
import com.fenrarex.launcher.core.theme.NonUniformPageWidthViewPager;
import com.fenrarex.launcher.core.theme.RatioLayout;
import com.fenrarex.launcher.core.view.LoadingDialog;
import com.fenrarex.launcher.core.view.RailPageIndicator;
import com.ihs.app.analytics.Analytics;
import com.ihs.app.util.MarketUtils;
import com.ihs.common.util.Logger;
import com.obvelia.launcher.istyle.R;

import java.util.Locale;

public class ThemeActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = ThemeActivity.class.getSimpleName();

    /**
     * Only updateButton sets this. onClick reads it, so each click acts on the state last shown.
     */
    private ThemeState state = ThemeState.NO_LAUNCHER;
    private ServiceConnection serviceConnection = new ThemeConnection(this);
    private NonUniformPageWidthViewPager previewPager;
    /**
     * resolveState fills this with this app's package name once the service answers.
     * ThemeReloadThread passes it to applyTheme.
     */
    String themePackage;
    private Button bottomButton;
    private View downloadHint;
    private TextView downloadHintText;
    RailPageIndicator pageIndicator;
    private PackageChangeReceiver packageReceiver;
    private Intent launcherIntent;
    /**
     * onClick raises this on a preview tap, and PreviewPageChangeListener clears it.
     */
    boolean previewClicked = false;
    /**
     * ThemeConnection sets and clears this. It is null until the bind completes and again after a
     * disconnect.
     */
    CustomizeService launcherService = null;

    /**
     * Must run after setContentView. setupPreviews needs previewPager and pageIndicator, and
     * updateButton needs the button and hint views, so all of them are found first.
     */
    private void bindViews() {
        previewPager = (NonUniformPageWidthViewPager) ViewFinder.find(this, R.id.theme_swipe);
        pageIndicator = (RailPageIndicator) ViewFinder.find(this, R.id.theme_intro_page_indicator);
        bottomButton = (Button) ViewFinder.find(this, R.id.theme_bottom_btn);
        downloadHint = ViewFinder.find(this, R.id.theme_download_launcher_hint);
        downloadHintText = (TextView) ViewFinder.find(downloadHint, R.id.theme_download_launcher_hint_text);
        setupToolbar();
        setupPreviews();
        updateButton();
    }

    private void setupToolbar() {

        Toolbar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.theme_activities_normal_text));

        setupActionBar(actionBar);

        // Below Lollipop, the layout's separate shadow view is made visible.
        if (!DisplayUtil.IS_LOLLIPOP_OR_ABOVE) {
            findViewById(R.id.pre_lollipop_shadow).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resources are looked up by name in this package. A theme must therefore define theme_name,
     * theme_preview_count and the drawables theme_preview_1 to theme_preview_N. Example: a count
     * of 3 adds pages from theme_preview_1..3, tagged 0, 1 and 2.
     */
    private void setupPreviews() {
        Resources res = getResources();
        String title = res.getString(res.getIdentifier("theme_name", "string", getPackageName()));
        getTitleBar().setTitle(title);
        int previewCount = res.getInteger(res.getIdentifier("theme_preview_count", "integer", getPackageName()));
        pageIndicator.setPageCount(previewCount);
        Logger.debug(TAG, "Preview page count = " + previewCount + ", title = " + title);

        if (previewCount > 0) {
            for (int i = 1; i <= previewCount; i++) {
                Drawable previewImage = ResourcesCompat.getDrawable(res,
                        res.getIdentifier("theme_preview_" + i, "drawable", getPackageName()), null);
                RatioLayout imageContainer = new RatioLayout(this);
                imageContainer.setRatio(1, 9, 16);
                ImageView previewImageView = new ImageView(this);
                // Zero-based page index. onClick reads it back to scroll the pager to this page.
                previewImageView.setTag(i - 1);
                previewImageView.setOnClickListener(this);
                previewImageView.setImageDrawable(previewImage);
                imageContainer.addView(previewImageView);
                previewPager.addView(imageContainer);
            }
        }
    }

    /**
     * Recomputes the state on every call. UNDETERMINED falls to default, which changes only the
     * background. The previous label and hint visibility stay until a later call resolves a known
     * state.
     */
    final void updateButton() {

        state = resolveState();
        Logger.debug(TAG, "Current mode = " + state);

        switch (state) {
            case NO_LAUNCHER:
                bottomButton.setText(getString(R.string.download_btn));
                bottomButton.setBackgroundResource(R.drawable.selector_theme_btn);
                downloadHintText.setText(getString(R.string.download_launcher_hint));
                downloadHint.setVisibility(View.VISIBLE);
                break;

            case LAUNCHER_UPGRADE_NEEDED:
                bottomButton.setText(getString(R.string.upgrade_btn));
                bottomButton.setBackgroundResource(R.drawable.selector_theme_btn);
                downloadHintText.setText(getString(R.string.upgrade_launcher_hint));
                downloadHint.setVisibility(View.VISIBLE);
                break;
            case READY:
                downloadHint.setVisibility(View.GONE);
                bottomButton.setText(getString(R.string.apply_btn));
                bottomButton.setBackgroundResource(R.drawable.selector_theme_btn);
                break;
            case APPLIED:
                downloadHint.setVisibility(View.GONE);
                bottomButton.setText(getString(R.string.open_theme_btn));
                bottomButton.setBackgroundResource(R.drawable.selector_theme_btn);
                break;
            default:
                bottomButton.setBackgroundResource(R.drawable.selector_theme_btn);
                break;
        }
    }

    /**
     * Returns NO_LAUNCHER when the package is missing and LAUNCHER_UPGRADE_NEEDED when it is below
     * the minimum version code. Returns APPLIED or READY depending on whether the bound service
     * reports this package as the current theme. Returns UNDETERMINED when no service is bound or
     * the call fails.
     */
    private ThemeState resolveState() {

        PackageInfo launcherPackageInfo = null;
        try {
            launcherPackageInfo = getPackageManager().getPackageInfo("com.fenrarex.launcher", 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (launcherPackageInfo == null) {
            return ThemeState.NO_LAUNCHER;
        } else {
            Resources res = getResources();
            int minimumVersionId = res.getIdentifier("minimum_launcher_version_code", "integer", getPackageName());
            int targetVersionId = res.getIdentifier("target_launcher_version_code", "integer", getPackageName());
            int minimumVersion = res.getInteger(minimumVersionId);
            // Example: with minimum 10, target 12 and installed 11, this check passes. The target
            // warning below is logged, and the method goes on to the service check.
            if (launcherPackageInfo.versionCode < minimumVersion) {
                Logger.warn(TAG, String.format(Locale.US,
                        "Launcher version %s (%d) is too low to support this theme, minimum version code %d",
                        launcherPackageInfo.versionName, launcherPackageInfo.versionCode, minimumVersion));
                return ThemeState.LAUNCHER_UPGRADE_NEEDED;
            }
            int targetVersion = res.getInteger(targetVersionId);
            // Being below the target only logs a warning; the theme is still offered.
            if (launcherPackageInfo.versionCode < targetVersion) {
                Logger.warn(TAG, String.format(Locale.US,
                        "Launcher version %s (%d) is too low to fully support this theme, target version code %d",
                        launcherPackageInfo.versionName, launcherPackageInfo.versionCode, targetVersion));
            }
            if (launcherService != null) {
                try {
                    themePackage = getPackageName();
                    return themePackage.equals(launcherService.getCurrentTheme()) ? ThemeState.APPLIED : ThemeState.READY;
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return ThemeState.UNDETERMINED;
    }

    /**
     * Skips binding once a service is held. setPackage makes the intent explicit to the launcher
     * package, and BIND_AUTO_CREATE starts the service if needed. The result arrives in
     * ThemeConnection.
     */
    final void bindLauncherService() {

        if (launcherService == null) {
            Logger.debug(TAG, "Begin binding service");
            Intent intent = new Intent("com.fenrarex.launcher.ACTION_CUSTOMIZE_SERVICE");
            intent.setPackage("com.fenrarex.launcher");
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * This also wires the pager and button listeners, so it must follow bindViews.
     */
    private void registerPackageReceiver() {
        previewPager.setOnPageChangedListener(new PreviewPageChangeListener(this));
        bottomButton.setOnClickListener(this);
        packageReceiver = new PackageChangeReceiver(this);
        IntentFilter filters = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filters.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        filters.addDataScheme("package");
        registerReceiver(packageReceiver, filters);
    }

    /**
     * The dialog is shown here on the UI thread. ThemeReloadReceiver dismisses it after the
     * launcher's finished broadcast, or ThemeReloadThread dismisses it when applying fails.
     */
    private void showProgressAndApply() {
        LoadingDialog progressDialog =
                LoadingDialog.create(this,
                        getString(R.string.theme_setting_progress_dialog_text));
        progressDialog.show();

        new ThemeReloadThread(this, progressDialog).start();
    }

    @Override
    public void onClick(View view) {

        if (view == bottomButton) {
            // UNDETERMINED has no case, so the button does nothing until the state resolves. A
            // missing launcher and an outdated one both open the market page for the package named
            // in air_launcher_package.
            switch (state) {
                case NO_LAUNCHER:
                    MarketUtils.openMarket(getString(R.string.air_launcher_package));
                    Analytics.logEvent("Main_Btn_Clicked", "type", "NeedDownload");
                    break;
                case LAUNCHER_UPGRADE_NEEDED:
                    MarketUtils.openMarket(getString(R.string.air_launcher_package));
                    Analytics.logEvent("Main_Btn_Clicked", "type", "NeedsUpdate");
                    break;
                case READY:
                    showProgressAndApply();
                    Analytics.logEvent("Main_Btn_Clicked", "type", "Apply");
                    break;
                case APPLIED:
                    // launcherIntent is built in onCreate from the air_launcher_start_action
                    // string.
                    startActivity(launcherIntent);
                    Analytics.logEvent("Main_Btn_Clicked", "type", "Open");
                    break;
            }
        } else if (view instanceof ImageView) {
            // Only the preview images get a tag, which setupPreviews sets.
            if (view.getTag() != null) {
                // Makes the next onPageSelected skip the indicator update and the slide event. Set
                // first, as a tap on the current page selects it at once.
                previewClicked = true;
                previewPager.scrollToPage((Integer) view.getTag());
                Analytics.logEvent("Main_Preview_Clicked");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        bindViews();
        bindLauncherService();
        // Built after bindLauncherService is called. The connection callback comes later on the
        // main thread, and only a click reads this intent.
        launcherIntent = new Intent(getString(R.string.air_launcher_start_action));
        registerPackageReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        // Balances the registration made in onCreate. The reload receiver unregisters itself.
        unregisterReceiver(packageReceiver);
    }
}
