/*
 * Worker thread that asks the bound launcher service to apply ThemeActivity's themePackage while
 * the loading dialog is shown. ThemeReloadReceiver reads its fields and finishes the flow when the
 * launcher broadcasts that reloading is done.
 */
package com.obvelia.launcher;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.RemoteException;

import com.fenrarex.launcher.core.view.LoadingDialog;
import com.ihs.common.util.Logger;

class ThemeReloadThread extends Thread {

    final ThemeActivity activity;
    final LoadingDialog progressDialog;

    ThemeReloadThread(ThemeActivity activity, LoadingDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        ThemeReloadReceiver receiver = null;
        try {
            // With no service bound, nothing is sent and nothing is registered.
            if (activity.launcherService != null) {
                receiver = new ThemeReloadReceiver(this);
                // Registered before applyTheme, so a finished broadcast sent during or right after
                // the call is caught.
                activity.registerReceiver(receiver,
                        new IntentFilter("com.fenrarex.launcher.broadcast.THEME_RELOAD_FINISHED"));
                activity.launcherService.applyTheme(activity.themePackage);
                Logger.debug("ThemeReload", "Register receiver for dismissing progress dialog");
            }
        } catch (RemoteException | Resources.NotFoundException e1) {
            e1.printStackTrace();
            // No finished broadcast follows a failed apply, so the receiver and dialog go here.
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
            progressDialog.dismiss();
        }
    }
}
