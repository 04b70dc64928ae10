package org.welnetor.companion.activities.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * A base implementation of {@link SystemUiHider} that shows and hides the
 * status bar through window flags.
 */
public class SystemUiHiderBase extends SystemUiHider
{
    /**
     * Whether or not the system UI is currently visible.
     */
    private boolean mVisible = true;

    /**
     * The flags value is kept by SystemUiHider; bit 1 skips the full-screen layout in setup and
     * bit 2 lets hide and show toggle the status bar.
     */
    protected SystemUiHiderBase(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);
    }

    @Override
    public void setup() {
        // Unless flag 1 is set, lay the window out over the whole screen.
        if ((flags & 1) == 0) {
            // setFlags takes the new value and then a mask; passing both flags as value and mask
            // turns them on and leaves every other window flag as it was.
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void hide() {
        // Hide the status bar.
        if ((flags & 2) != 0) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Notify the listener.
        visibilityListener.onVisibilityChange(false);
        // This is set only after the listener has run, so a listener that calls isVisible() still
        // sees the old state.
        mVisible = false;
    }

    @Override
    public void show() {
        // Show the status bar.
        if ((flags & 2) != 0) {
            // A value of 0 under the FLAG_FULLSCREEN mask clears only that flag.
            activity.getWindow().setFlags(
                    0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Notify the listener.
        visibilityListener.onVisibilityChange(true);
        mVisible = true;
    }
}
