package com.fenrarex.launcher.core.theme;

/**
 * Receives scroll progress and page changes from NonUniformPageWidthViewPager. The offset passed
 * to onPageScrolled is the absolute value of the computed fraction.
 */
public interface PageChangeListener
{
    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position       Position index of the page the scroll position lies after.
     * @param positionOffset Value indicating the offset from the page at position.
     */
    public void onPageScrolled(int position, float positionOffset);

    /**
     * This method will be invoked when a new page becomes selected.
     *
     * @param position Position index of the new selected page.
     */
    public void onPageSelected(int position);

}
