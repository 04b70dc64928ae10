/*
 * Receives the old and new scroll offsets of an ObservableScrollView.
 */
package org.welnetor.companion.Managers;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
                          int x, int y, int oldx, int oldy);
}
