/*
 * Checks that FontLoader gives a typeface for each FontFace. A second request returns the same
 * cached instance, different faces get different instances, and a null face gives null.
 */
package com.fenrarex.launcher.core.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {

    @Test
    public void loadsEachFaceFromAssetsOnceAndNullForNull() {
        Typeface regular = FontLoader.getTypeface(FontFace.AVENIR_NEXT_REGULAR);
        assertNotNull(regular);
        // assertSame, rather than assertEquals, is what shows the typeface is reused and not
        // loaded again.
        assertSame(regular, FontLoader.getTypeface(FontFace.AVENIR_NEXT_REGULAR));
        assertNotSame(regular, FontLoader.getTypeface(FontFace.AVENIR_NEXT_MEDIUM));
        assertNotNull(FontLoader.getTypeface(FontFace.AVENIR_NEXT_ULTRALIGHT));
        assertNull(FontLoader.getTypeface(null));
    }
}
