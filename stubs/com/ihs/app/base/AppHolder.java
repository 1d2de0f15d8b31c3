// Stand-in for the com.ihs SDK's AppHolder, which no registry serves: the app's Application, giving
// its context to code that has none at hand.
package com.ihs.app.base;

import android.app.Application;
import android.content.Context;

public class AppHolder extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
