// Stand-in for the com.ihs SDK's MarketUtils, which no registry serves: opens the app store's page
// of a package.
package com.ihs.app.util;

import android.content.Intent;
import android.net.Uri;

import com.ihs.app.base.AppHolder;

public class MarketUtils {

    public static void openMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHolder.getContext().startActivity(intent);
    }
}
