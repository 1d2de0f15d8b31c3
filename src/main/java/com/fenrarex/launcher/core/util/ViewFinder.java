/*
 * Static shorthands for findViewById on an Activity or a View; both give null when no view has the
 * id.
 */
package com.fenrarex.launcher.core.util;

import android.app.Activity;
import android.view.View;

public class ViewFinder
{
    public static View find(Activity activity, int id)
    {
        return activity.findViewById(id);
    }

    public static View find(View parent, int id)
    {
        return parent.findViewById(id);
    }
}
