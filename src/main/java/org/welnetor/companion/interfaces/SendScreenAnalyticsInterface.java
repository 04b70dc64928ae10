/*
 * Declares one callback for a class to report a screen view.
 */
package org.welnetor.companion.interfaces;

public interface SendScreenAnalyticsInterface {
    void trackScreenView();
}
