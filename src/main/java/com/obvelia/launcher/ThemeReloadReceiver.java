/*
 * One-shot receiver for the launcher's theme-reload-finished broadcast. ThemeReloadThread
 * registers it before asking the service to apply the theme. On receipt it closes the loading
 * dialog, starts the launcher with a toast, finishes ThemeActivity and tells the service the theme
 * was applied.
 */
package com.obvelia.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.fenrarex.launcher.core.util.DisplayUtil;
import com.fenrarex.launcher.core.util.Toaster;
import com.ihs.common.util.Logger;
import com.obvelia.launcher.istyle.R;

class ThemeReloadReceiver extends BroadcastReceiver {

    final ThemeReloadThread reloadThread;

    ThemeReloadReceiver(ThemeReloadThread reloadThread) {
        this.reloadThread = reloadThread;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("ThemeReload", "Received THEME_RELOAD_FINISHED broadcast");
        // Unregistered first, so any later broadcast is not delivered to it again.
        reloadThread.activity.unregisterReceiver(this);
        reloadThread.progressDialog.dismiss();
        // When the extra is present, the launcher is started with the theme it names and the
        // deferred-action toast is shown. Otherwise the launcher starts plainly and the success
        // toast is shown.
        if (intent.hasExtra("load.theme.on.launch")) {
            Logger.debug("ThemeReload", "Start launcher to theme " + reloadThread.activity.themePackage);
            String theme = intent.getStringExtra("load.theme.on.launch");
            Toaster.showMessage(R.string.theme_toast_set_deferred_action);
            DisplayUtil.startLauncher(reloadThread.activity, theme);
        } else {
            Toaster.showMessage(R.string.theme_toast_set_success);
            DisplayUtil.startLauncher(reloadThread.activity);
        }
        reloadThread.activity.finish();
        try {
            // Runs after finish() but still uses the activity's service reference, which is null
            // once the service has disconnected.
            if (reloadThread.activity.launcherService != null) {
                reloadThread.activity.launcherService.notifyThemeApplied();
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }
}
