/*
 * FrameLayout that forces a width-to-height ratio on itself: mode 0 takes the width from the
 * measure spec and derives the height, mode 1 takes the height and derives the width, and any
 * other mode measures as a plain FrameLayout. The ratio comes from layout attributes or setRatio.
 */
package com.fenrarex.launcher.core.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obvelia.launcher.istyle.R;

public class RatioLayout extends FrameLayout
{
    private int ratioMode;
    private int ratioWidth;
    private int ratioHeight;

    public RatioLayout(Context context)
    {
        this(context, null);
    }

    public RatioLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // set default settings
        ratioMode = -1;
        ratioWidth = 1;
        ratioHeight = 1;

        // parse attribute
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        // A missing mode attribute yields 0, so the layout is width-driven by default.
        ratioMode = typedArray.getInt(R.styleable.RatioLayout_ratioMode, 0);
        ratioWidth = typedArray.getInt(R.styleable.RatioLayout_ratioWidth, 1);
        ratioHeight = typedArray.getInt(R.styleable.RatioLayout_ratioHeight, 1);

        typedArray.recycle();
    }

    /**
     * Stores the new ratio without requesting a layout, so it takes effect from the next measure
     * pass.
     */
    public void setRatio(int mode, int widthRatio, int heightRatio)
    {
        ratioMode = mode;
        ratioWidth = widthRatio;
        ratioHeight = heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize with 0 gives the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        if (ratioMode == 0)
        {
            int widthSize = getMeasuredWidth();
            // Integer division truncates: width 1080 at ratio 16:9 gives height 1080*9/16 = 607.
            int heightSize = widthSize * ratioHeight / ratioWidth;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);
        } else if (ratioMode == 1)
        {
            int heightSize = getMeasuredHeight();
            int widthSize = heightSize * ratioWidth / ratioHeight;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);
        }

        // FrameLayout then measures its children against the rewritten exact specs and takes that
        // exact size as its own.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
