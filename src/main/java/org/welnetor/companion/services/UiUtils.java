package org.welnetor.companion.services;

import android.content.Context;
import android.widget.ImageView;

/**
 * Small view helpers shared by the screens.
 */
public class UiUtils {

    /**
     * Converts density-independent pixels to whole screen pixels, rounded to the nearest pixel.
     */
    public static int dpToPixel(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the opacity of the whole image view, from 0 (transparent) to 1 (opaque).
     */
    public static void setImageViewCompatAlpha(ImageView imageView, float alpha) {
        imageView.setAlpha(alpha);
    }
}
