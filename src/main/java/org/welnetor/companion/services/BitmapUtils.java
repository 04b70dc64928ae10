package org.welnetor.companion.services;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Bitmap helpers for images that leave the app.
 */
public class BitmapUtils {

    /**
     * Returns a copy of the bitmap drawn over white, so transparent parts come out white.
     */
    public static Bitmap replaceAlphaWithWhite(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}
