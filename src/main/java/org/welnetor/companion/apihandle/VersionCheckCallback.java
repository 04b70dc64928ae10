/*
 * Delivers the API version number fetched in the background.
 */
package org.welnetor.companion.apihandle;

public interface VersionCheckCallback {
    void onVersionChecked(Integer version);
}
