/*
 * Turns an icon bitmap into a new bitmap of the same size. The service's background fills it, and
 * the icon, cropped or shrunk, is laid on top, clipped to the background's shape. processIcon
 * draws the layers and calls computeIconBounds, which fills the service's shared srcRect and
 * destRect.
 */
package com.obvelia.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.RemoteException;

import com.fenrarex.launcher.IconProcessStub;

/**
 * Binder served by IconProcessService. It works through the service's shared paints, rects and
 * background, so calls from several binder threads take their turn.
 */
class IconProcessor extends IconProcessStub {

    final IconProcessService service;

    IconProcessor(IconProcessService service) {
        this.service = service;
    }

    // Scans from each edge towards the centre for the first opaque pixel; small icons are
    // drawn whole into the centre, larger ones are cropped around the centre.
    private void computeIconBounds(Bitmap bitmap, Rect srcRect, Rect destRect) {
        // Only the width sets the scan centre, so both the row and the column are probed at index
        // half. A fully transparent scan line gives a ratio of 0.
        int half = bitmap.getWidth() / 2;
        int left;
        for (left = 0; left < half; left++) {
            if (!isTransparentPixel(bitmap, left, half)) break;
        }
        float leftRatio = (float) (half - left) / half;

        int top;
        for (top = 0; top < half; top++) {
            if (!isTransparentPixel(bitmap, half, top)) break;
        }
        float topRatio = (float) (half - top) / half;

        int right;
        for (right = bitmap.getWidth() - 1; right > half; right--) {
            if (!isTransparentPixel(bitmap, right, half)) break;
        }
        float rightRatio = (float) (right - half) / half;

        int bottom;
        for (bottom = bitmap.getHeight() - 1; bottom > half; bottom--) {
            if (!isTransparentPixel(bitmap, half, bottom)) break;
        }
        float bottomRatio = (float) (bottom - half) / half;

        // Example, a 192 px icon (half 96): the first opaque pixel at left 30 gives 66/96 ≈ 0.69.
        // That is below 0.78, so the whole icon is drawn into destRect 29..163.
        float ratio = Math.min(leftRatio, Math.min(topRatio, Math.min(rightRatio, bottomRatio)));
        if (ratio < 0.78f) {
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            int start = Math.round(half * 0.3f);
            int end = Math.round(half * 1.7f);
            destRect.set(start, start, end, end);
        } else {
            // destRect is left as the caller set it, which is the full result. A ratio of 0.9 on a
            // 192 px icon crops the source to 10..182.
            int start = Math.round(half * (1.0f - ratio));
            int end = Math.round(half * (1.0f + ratio));
            srcRect.set(start, start, end, end);
        }
    }

    private boolean isTransparentPixel(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // Masking leaves a signed int, so the shift keeps the sign. Alphas 128–255 come out
        // negative and count as opaque; 0–22 count as transparent.
        int alpha = (pixel & 0xFF000000) >> 24;
        return alpha < 23 && alpha >= 0;
    }

    @Override
    public synchronized Bitmap processIcon(Bitmap bitmap) throws RemoteException {
        Bitmap result;
        try {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            throw new RemoteException("Out of memory while creating result bitmap");
        }
        Canvas resultCanvas = new Canvas(result);
        // Full-size destRect for the background. computeIconBounds keeps it unchanged for large
        // icons.
        service.destRect.set(0, 0, result.getWidth(), result.getHeight());
        resultCanvas.drawBitmap(service.iconBackground, null, service.destRect, service.bitmapPaint);

        Bitmap masked;
        try {
            masked = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            throw new RemoteException("Out of memory while creating bitmap for processing icon");
        }

        Canvas maskedCanvas = new Canvas(masked);
        maskedCanvas.drawBitmap(service.iconBackground, null, service.destRect, service.bitmapPaint);
        computeIconBounds(bitmap, service.srcRect, service.destRect);
        // Under SRC_IN the icon takes the copy's alpha. Parts outside the background shape vanish,
        // and transparent icon pixels clear the copy.
        maskedCanvas.drawBitmap(bitmap, service.srcRect, service.destRect, service.maskPaint);
        service.destRect.set(0, 0, result.getWidth(), result.getHeight());
        resultCanvas.drawBitmap(masked, null, service.destRect, service.bitmapPaint);
        masked.recycle();

        return result;
    }

}
