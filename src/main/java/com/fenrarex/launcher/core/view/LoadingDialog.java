/*
 * Builds a ProgressDialog only through create, since the constructor is private.
 */
package com.fenrarex.launcher.core.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal spinner with a line of text, shown while the launcher works.
 */
public class LoadingDialog extends ProgressDialog
{
    private LoadingDialog(Context context)
    {
        super(context);
    }

    public static LoadingDialog create(Context context, String text)
    {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(text);
        dialog.setIndeterminate(true);
        // Because it is not cancelable, Back does not dismiss it, so the caller has to dismiss it
        // when the work ends.
        dialog.setCancelable(false);
        return dialog;
    }
}
