/*
 * Declares the three calls a theme makes on the launcher's customize service over Binder: read the
 * current theme, ask for a theme to load, and report that it was applied. Any of them may throw
 * RemoteException when the call across processes fails.
 */
package com.fenrarex.launcher;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The launcher's customize service, reached by binding com.fenrarex.launcher.ACTION_CUSTOMIZE_SERVICE.
 */
public interface CustomizeService extends IInterface
{
    /**
     * Returns the package name of the theme the launcher shows now.
     */
    String getCurrentTheme() throws RemoteException;

    /**
     * Asks the launcher to load the theme of the given package; it broadcasts
     * com.fenrarex.launcher.broadcast.THEME_RELOAD_FINISHED when done.
     */
    void applyTheme(String themePackage) throws RemoteException;

    /**
     * Takes and returns nothing; in CustomizeServiceStub it is the third transaction code.
     */
    void notifyThemeApplied() throws RemoteException;
}
