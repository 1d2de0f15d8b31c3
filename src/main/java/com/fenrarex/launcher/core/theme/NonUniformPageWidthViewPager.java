/*
 * Horizontal pager that lays its children side by side with a fixed margin and snaps the scroll to
 * per-page offsets. onLayout fills pageOffsets and the scroll limits, a drag moves the scroll
 * within those limits, and on release a fling or the nearest offset picks the target page,
 * animated by a Scroller through computeScroll. The listener gets onPageScrolled on every drag
 * step, animation frame and layout, and onPageSelected when an animation ends or no scroll is
 * needed. In right-to-left mode child 0 is placed rightmost and the offsets are mirrored.
 */
package com.fenrarex.launcher.core.theme;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.fenrarex.launcher.core.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class NonUniformPageWidthViewPager
        extends ViewGroup
{
    private PageChangeListener pageChangeListener;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int initialX;
    private int initialY;
    /**
     * Raw X of the previous touch event; each move scrolls by its difference from the new raw X.
     */
    private int lastX;
    /**
     * Scroll limits set in onLayout; drag positions are clamped to both and target offsets are
     * capped at maxScrollX.
     */
    private int minScrollX;
    private int maxScrollX;
    private int touchSlop;
    private int currentX;
    private int currentPage;
    private int pageWidth;
    /**
     * Page being animated to; it becomes currentPage only when the animation ends or no scroll is
     * needed, and a fling steps from its last value.
     */
    private int targetPage;
    private int flingThreshold;
    private int maxFlingVelocity;

    private boolean scrolling = false;
    private boolean rightToLeft;

    private Scroller scroller;
    /**
     * Scroll X at which each child's page is shown, indexed by child position and rebuilt on every
     * layout.
     */
    private List<Integer> pageOffsets;
    private VelocityTracker velocityTracker;

    public NonUniformPageWidthViewPager(Context context)
    {
        this(context, null);
    }

    public NonUniformPageWidthViewPager(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NonUniformPageWidthViewPager(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        pageOffsets = new ArrayList<>();
        init(context);
    }

    private void dispatchPageScrolled(int page, float offset)
    {
        if (pageChangeListener != null)
        {
            pageChangeListener.onPageScrolled(page, offset);
        }
    }

    private void init(Context context)
    {
        rightToLeft = DisplayUtil.isRtl();

        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Release speed above which a touch steps one page instead of snapping to the nearest: 400
        // dp per second, for example 1200 px per second at density 3.
        flingThreshold = (int) (400.0F * context.getResources().getDisplayMetrics().density);
    }

    private void dispatchPageSelected(int position)
    {
        if (pageChangeListener != null)
        {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Linear scan for the offset closest to scrollX; on a tie the lower index stays because only a
     * strictly smaller distance replaces it. Needs at least one laid-out child.
     */
    private int nearestPage(int scrollX)
    {
        int nearestPage = 0;
        float minDistance = Math.abs(pageOffsets.get(0) - scrollX);
        for (int i = 1; i < getChildCount(); i++)
        {
            if (Math.abs(pageOffsets.get(i) - scrollX) < minDistance)
            {
                minDistance = Math.abs(pageOffsets.get(i) - scrollX);
                nearestPage = i;
            }
        }
        return nearestPage;
    }

    /**
     * Finds the first pair of neighbouring offsets that scrollX lies between or on and reports the
     * earlier page with the fraction covered: left-to-right with offsets 0 and 1000, scrollX 250
     * gives page 0 and 0.25. If no pair matches, page 0 and 0 are reported.
     */
    private void dispatchScroll(int scrollX)
    {
        int page = 0;
        float offset = 0.0F;
        for (int i = 1; i < getChildCount(); i++)
        {
            // A positive product means both offsets lie on the same side of scrollX, so this pair
            // does not bracket it.
            if ((pageOffsets.get(i - 1) - scrollX) * (pageOffsets.get(i) - scrollX) > 0)
                continue;
            if (rightToLeft)
            {
                page = i - 1;
                offset = 1.0F * (pageOffsets.get(i - 1) - scrollX)
                        / (pageOffsets.get(i - 1) - pageOffsets.get(i));
                break;
            }
            page = i - 1;
            offset = 1.0F * (scrollX - pageOffsets.get(i - 1))
                    / (pageOffsets.get(i) - pageOffsets.get(i - 1));
            break;
        }

        dispatchPageScrolled(page, Math.abs(offset));
    }

    /**
     * Clamps the page to the child range and its offset to maxScrollX, then animates there at one
     * millisecond per pixel, so 0 to 1200 takes 1200 ms. When already there it selects the page at
     * once, since no animation will end to report it. Needs at least one laid-out child.
     */
    public void scrollToPage(int page)
    {
        targetPage = page;
        if (targetPage < 0)
        {
            targetPage = 0;
        } else if (targetPage > getChildCount() - 1)
        {
            targetPage = getChildCount() - 1;
        }
        int targetX = pageOffsets.get(targetPage);
        if (targetX > maxScrollX)
            targetX = maxScrollX;
        int dx = targetX - getScrollX();
        if (dx != 0)
        {
            scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
            invalidate();
        } else
        {
            currentPage = targetPage;
            dispatchPageSelected(currentPage);
        }
    }

    @Override
    public void computeScroll()
    {
        // Each frame of an active animation moves the scroll and reports progress; the scrolling
        // flag makes the first frame after the animation ends select the target page exactly once.
        if (scroller.computeScrollOffset())
        {
            scrolling = true;
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            dispatchScroll(getScrollX());
            invalidate();
        } else if (scrolling)
        {
            scrolling = false;
            currentPage = targetPage;
            dispatchPageSelected(currentPage);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Only decides whether to take over the gesture: a move past the touch slop that is more
        // horizontal than vertical is intercepted and onTouchEvent gets the rest. lastX is kept
        // current so the first handled move scrolls only by the new distance.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                initialX = (int) event.getRawX();
                currentX = initialX;
                lastX = initialX;
                initialY = (int) event.getRawY();
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                break;

            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getRawX();
                int deltaX = Math.abs(currentX - initialX);
                int deltaY = (int) Math.abs(event.getRawY() - initialY);
                lastX = currentX;
                if (deltaX > touchSlop && deltaX > deltaY)
                {
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int childCount = getChildCount();
        int marginWidth = DisplayUtil.dpToPx(16.0F);

        minScrollX = 0;
        if (childCount > 0)
        {
            // Every page is taken as wide as the first child plus the margin. For 3 children 1000
            // px wide, a 48 px margin and a 1080 px view, pageWidth is 1048 and maxScrollX is
            // 3*1048+48-1080 = 2112.
            pageWidth = getChildAt(0).getMeasuredWidth() + marginWidth;
            maxScrollX = getChildCount() * pageWidth + marginWidth - getMeasuredWidth();
        }

        pageOffsets.clear();

        for (int page = 0; page < childCount; page++)
        {
            View child = getChildAt(page);
            int childLeft;
            if (!rightToLeft)
            {
                // Left-to-right offsets scroll each child's leading margin to the view's left
                // edge, capped at maxScrollX so the last pages stop at the end of the strip.
                childLeft = marginWidth + (child.getMeasuredWidth() + marginWidth) * page;
                pageOffsets.add(Math.min(maxScrollX, childLeft - marginWidth));
            } else
            {
                // Right-to-left puts child 0 at the far right and scrolls each page's trailing
                // margin to the view's right edge, floored at minScrollX.
                childLeft = marginWidth + (child.getMeasuredWidth() + marginWidth) * (childCount - 1 - page);
                pageOffsets
                        .add(Math.max(minScrollX, child.getMeasuredWidth() + childLeft + marginWidth - getMeasuredWidth()));
            }
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
        }

        // Every layout pass puts the scroll back on the current page's offset.
        int scrollX = childCount > 0 ? pageOffsets.get(currentPage) : 0;
        scrollTo(scrollX, 0);

        dispatchScroll(scrollX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (getChildCount() == 0 || pageWidth == 0)
            return false;

        boolean handled = true;

        // A new touch stops any running snap animation so the finger takes over from the current
        // position.
        if (scroller.computeScrollOffset())
            scroller.abortAnimation();
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                break;

            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityX = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);

                if (Math.abs(velocityX) > flingThreshold)
                {
                    // ^ binds tighter than ?:, so the target moves forward one page when the
                    // finger moves left in left-to-right mode or right in right-to-left mode, and
                    // back otherwise; scrollToPage then clamps it.
                    targetPage += rightToLeft ^ velocityX < 0 ? 1 : -1;
                } else
                {
                    targetPage = nearestPage(getScrollX());
                }
                scrollToPage(targetPage);
                break;

            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getRawX();
                int newScrollX = lastX - currentX + getScrollX();
                if (newScrollX < minScrollX)
                    newScrollX = minScrollX;
                else if (newScrollX > maxScrollX)
                    newScrollX = maxScrollX;
                scrollTo(newScrollX, 0);
                dispatchScroll(newScrollX);
                lastX = currentX;
                break;

            default:
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    public void setOnPageChangedListener(PageChangeListener listener)
    {
        pageChangeListener = listener;
    }
}
