/*
 * Android service that hands out an IconProcessor binder for icon processing. Each bind decodes
 * the icon background drawable and sets SRC_IN on the mask paint. The binder draws with these
 * paints, rects and background, so they must be loaded before any icon is processed.
 */
package com.obvelia.launcher;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.IBinder;

import com.fenrarex.launcher.IconProcessStub;
import com.obvelia.launcher.istyle.R;

public class IconProcessService extends Service {

    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    Bitmap iconBackground;
    Rect srcRect = new Rect();
    Rect destRect = new Rect();

    IconProcessStub binder = new IconProcessor(this);

    private void loadBackground() {
        iconBackground = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bg);
        // The mask step needs this: the icon keeps only the pixels that lie over opaque
        // background.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    public IBinder onBind(Intent intent) {
        loadBackground();
        return binder;
    }
}
