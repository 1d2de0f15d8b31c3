/*
 * Draws a page indicator whose state comes only from its setters. setPageCount sizes the rail,
 * while setIndex and onPageScrolled move the highlight. Each setter calls invalidate, so onDraw
 * repaints from the stored count and position.
 */
package com.fenrarex.launcher.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rail of one mark per page. The highlight sits on the current page and slides along the rail
 * while the pager scrolls.
 */
public class RailPageIndicator extends View
{
    private static final int RAIL_COLOR = 0x33000000;
    private static final int HIGHLIGHT_COLOR = 0xFF1E88E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    // Page index plus the fraction scrolled towards the next page.
    private float position;

    public RailPageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPageCount(int count)
    {
        pageCount = count;
        invalidate();
    }

    /**
     * Sets a whole-page position, which drops any scroll fraction left by onPageScrolled.
     */
    public void setIndex(int index)
    {
        position = index;
        invalidate();
    }

    public void onPageScrolled(int page, float offset)
    {
        position = page + offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // A zero or negative count draws nothing, which also keeps the width from being divided by
        // zero.
        if (pageCount <= 0)
        {
            return;
        }
        // Each page owns an equal slot of the width; a mark fills its slot less a gap on each side.
        float slot = (float) getWidth() / pageCount;
        float gap = slot / 8;
        paint.setColor(RAIL_COLOR);
        for (int i = 0; i < pageCount; i++)
        {
            canvas.drawRect(i * slot + gap, 0, (i + 1) * slot - gap, getHeight(), paint);
        }
        paint.setColor(HIGHLIGHT_COLOR);
        // The highlight uses the fractional position, so it can sit between marks. For example, at
        // 1.5 on a 300 px, three-page rail, slot is 100 and gap 12.5, and the highlight spans
        // 162.5 to 237.5.
        canvas.drawRect(position * slot + gap, 0, (position + 1) * slot - gap, getHeight(), paint);
    }
}
