/*
 * Checks that RatioLayout sizes itself from a width:height ratio under AT_MOST limits, with the
 * ratio set either in code through setRatio or from XML attributes.
 */
package com.fenrarex.launcher.core.theme;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.obvelia.launcher.istyle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatioLayoutTest {

    static String measure(RatioLayout layout, int width, int height) {
        // Both sides are AT_MOST, so the layout may choose any size up to the limits; the result
        // comes back as a "WxH" string.
        layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return layout.getMeasuredWidth() + "x" + layout.getMeasuredHeight();
    }

    @Test
    public void ratioFromCodeFixesOneSideFromTheOther() {
        RatioLayout layout = new RatioLayout(RuntimeEnvironment.getApplication());
        // A fixed 50 x 70 child shows what the layout measures when no ratio applies.
        layout.addView(new View(RuntimeEnvironment.getApplication()), new FrameLayout.LayoutParams(50, 70));
        layout.setRatio(0, 16, 9);
        // Mode 0 keeps the width: 600 * 9 / 16 = 337.5, truncated to 337.
        assertEquals("600x337", measure(layout, 600, 1000));
        layout.setRatio(1, 9, 16);
        // Mode 1 keeps the height: 320 * 9 / 16 = 180.
        assertEquals("180x320", measure(layout, 600, 320));
        // Any other mode wraps the child as a FrameLayout does.
        layout.setRatio(2, 9, 16);
        assertEquals("50x70", measure(layout, 600, 320));
    }

    @Test
    public void ratioFromXmlAttributes() {
        RatioLayout layout = new RatioLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratioMode, "1")
                .addAttribute(R.attr.ratioWidth, "3")
                .addAttribute(R.attr.ratioHeight, "4")
                .build());
        // Mode 1 from attributes: a height of 400 gives a width of 400 * 3 / 4 = 300, within the
        // 1000 limit.
        assertEquals("300x400", measure(layout, 1000, 400));
    }
}
