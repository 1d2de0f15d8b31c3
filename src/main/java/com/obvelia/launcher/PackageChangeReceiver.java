/*
 * Broadcast receiver that lets ThemeActivity react when the launcher package is installed or
 * removed. An install rebinds the launcher service; a removal refreshes the bottom button.
 */
package com.obvelia.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageChangeReceiver extends BroadcastReceiver {

    final ThemeActivity activity;

    PackageChangeReceiver(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Package broadcasts carry a package: URI whose scheme-specific part is the package name.
        // Broadcasts for other packages are ignored.
        String packageName = intent.getData().getSchemeSpecificPart();
        if ("com.fenrarex.launcher".equals(packageName)) {
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    activity.bindLauncherService();
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    activity.updateButton();
                    break;
            }
        }
    }
}
