/*
 * Application class whose onCreate only runs the AppHolder setup.
 */
package com.obvelia.launcher;

import com.ihs.app.base.AppHolder;

public class ThemeApplication extends AppHolder {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
