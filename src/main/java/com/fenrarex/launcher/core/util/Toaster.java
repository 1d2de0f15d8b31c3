/*
 * Shows short messages through one Toast created on first use, so each call resets the text of
 * that same toast and shows it again instead of queuing new ones.
 */
package com.fenrarex.launcher.core.util;

import android.widget.Toast;

import com.ihs.app.base.AppHolder;

public class Toaster
{
    private static Toast toast;

    public static void showMessage(int resId)
    {
        showMessage(AppHolder.getContext().getString(resId));
    }

    public static void showMessage(String text)
    {
        if (toast == null)
        {
            toast = Toast.makeText(AppHolder.getContext(), text, Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }
}
