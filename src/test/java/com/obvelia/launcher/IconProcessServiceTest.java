/*
 * Tests the theme's icon service the way the launcher calls it. processIcon binds the service,
 * writes the IconProcess token, a presence flag and the bitmap, transacts, and reads back the
 * flagged result bitmap. The two tests feed in opaque squares of different sizes and sample pixels
 * to see whether the icon was inset on the background shape or cropped to fill it.
 */
package com.obvelia.launcher;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconProcessServiceTest {

    static final int BACKGROUND = Color.rgb(230, 236, 245);

    /** What a launcher in another process does: sends the icon through the bound binder. */
    static Bitmap processIcon(Bitmap icon) throws RemoteException {
        // Each call sets up a fresh service instance and binds it.
        IBinder binder = Robolectric.setupService(IconProcessService.class).onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The descriptor string and the flag-then-bitmap order must match what the service's
        // onTransact reads, or the call is refused or misread.
        data.writeInterfaceToken("com.fenrarex.launcher.IconProcess");
        data.writeInt(1);
        icon.writeToParcel(data, 0);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        // A 0 flag here would mean the service returned no bitmap.
        assertEquals(1, reply.readInt());
        return Bitmap.CREATOR.createFromParcel(reply);
    }

    /** A 96 px icon, transparent but for an opaque square over pixels inset to 95 - inset. */
    static Bitmap icon(int inset, int color) {
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        new Canvas(icon).drawRect(inset, inset, 96 - inset, 96 - inset, paint);
        return icon;
    }

    @Test
    public void smallIconIsDrawnWholeAndInsetInsideTheBackgroundShape() throws RemoteException {
        // Opaque from 30: (48 - 30) / 48 is below 0.78, so the whole icon goes into 14..82.
        Bitmap result = processIcon(icon(30, Color.RED));
        // The centre keeps the icon's own colour.
        assertEquals(Color.RED, result.getPixel(48, 48));
        // The inset drawing puts the icon's edge at 14 + 30 * 68 / 96, about 35.
        assertEquals(BACKGROUND, result.getPixel(30, 48));
        // Pixel 3 lies inside the background shape but outside the inset icon, while the corner
        // pixel 2,2 lies outside the shape and stays transparent.
        assertEquals(BACKGROUND, result.getPixel(3, 48));
        assertEquals(0, Color.alpha(result.getPixel(2, 2)));
    }

    @Test
    public void largeIconIsCroppedAroundTheCentreAndTakesTheShape() throws RemoteException {
        // Opaque over 9..86: the nearest edge gives (86 - 48) / 48 = 0.79, at least 0.78, so the
        // source is cropped to 10..86 and fills the result.
        Bitmap result = processIcon(icon(9, Color.BLUE));
        assertEquals(Color.BLUE, result.getPixel(48, 48));
        // Unlike the small icon, the icon's colour reaches x 3, so the cropped source was scaled
        // over the whole shape.
        assertEquals(Color.BLUE, result.getPixel(3, 48));
        assertEquals(0, Color.alpha(result.getPixel(2, 2)));
    }
}
