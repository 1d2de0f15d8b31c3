/*
 * Lets the launcher's screens install a Toolbar from their layout as the support action bar and
 * read it back later.
 */
package com.fenrarex.launcher.core;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the launcher's screens: the layout's own Toolbar serves as the action bar.
 */
public class BaseActivity extends AppCompatActivity
{
    protected void setupActionBar(Toolbar toolbar)
    {
        // Call this before getTitleBar, because that method reports whatever getSupportActionBar
        // holds at that moment.
        setSupportActionBar(toolbar);
    }

    /**
     * The bar set by setupActionBar; its title is the toolbar's.
     */
    protected ActionBar getTitleBar()
    {
        return getSupportActionBar();
    }
}
