/*
 * Page listener for the preview pager. It moves ThemeActivity's rail indicator as the pager
 * scrolls and logs swipes between previews.
 */
package com.obvelia.launcher;

import com.fenrarex.launcher.core.theme.PageChangeListener;
import com.ihs.app.analytics.Analytics;

class PreviewPageChangeListener implements PageChangeListener {

    final ThemeActivity activity;

    PreviewPageChangeListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // A tap already handled by onClick consumes the flag here, so it is not logged as a swipe.
        if (activity.previewClicked) {
            activity.previewClicked = false;
        } else {
            activity.pageIndicator.setIndex(position);
            Analytics.logEvent("Main_Preview_Slided");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        activity.pageIndicator.onPageScrolled(position, positionOffset);
    }
}
