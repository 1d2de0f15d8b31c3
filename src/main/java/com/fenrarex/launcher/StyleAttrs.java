package com.fenrarex.launcher;

import com.obvelia.launcher.istyle.R;

/**
 * Attribute sets for obtainStyledAttributes, in the order their readers index them.
 */
public final class StyleAttrs
{
    /**
     * 0 mode, 1 width ratio, 2 height ratio.
     */
    public static final int[] RatioLayout = {R.attr.ratioMode, R.attr.ratioWidth, R.attr.ratioHeight};

    private StyleAttrs()
    {
    }
}
