/*
 * Service connection for ThemeActivity's bind to the launcher's customize service. It stores the
 * proxy in launcherService and refreshes the button, and it clears the field on disconnect.
 */
package com.obvelia.launcher;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenrarex.launcher.CustomizeServiceStub;
import com.ihs.common.util.Logger;

class ThemeConnection implements ServiceConnection {

    final ThemeActivity activity;

    ThemeConnection(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.debug(ThemeActivity.TAG, "Service connected");
        activity.launcherService = CustomizeServiceStub.asInterface(iBinder);
        // With the service known, resolveState can now reach READY or APPLIED.
        activity.updateButton();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        activity.launcherService = null;
    }
}
