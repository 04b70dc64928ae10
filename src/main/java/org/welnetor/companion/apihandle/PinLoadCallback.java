/*
 * Lets a caller learn when the background pin build has finished.
 */
package org.welnetor.companion.apihandle;

public interface PinLoadCallback {
    void PinsLoaded();
}
