/*
 * Abstract base that keeps an activity, an anchor view and an int of flags for subclasses, which
 * supply setup, isVisible, hide and show.
 */
package org.welnetor.companion.activities.util;

import android.app.Activity;
import android.view.View;

/**
 * Base for helpers that show and hide the system UI of an activity.
 */
public abstract class SystemUiHider {

    protected Activity activity;
    protected View anchorView;
    protected int flags;
    /**
     * Defaults to a listener that does nothing, so subclasses can call onVisibilityChange without
     * a null check.
     */
    protected OnVisibilityChangeListener visibilityListener = new OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };

    protected SystemUiHider(Activity activity, View anchorView, int flags) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.flags = flags;
    }

    public abstract void setup();

    public abstract boolean isVisible();

    public abstract void hide();

    public abstract void show();

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }
}
