package org.welnetor.companion.fragments;

/**
 * Defines list of fragments used in application
 *
 */
public enum FragmentType {

    /**
     * Each constant maps to one fragment class in FragmentLoader.loadFragment.
     */
    FRAGMENT_DASHBOARD,
    FRAGMENT_MAP,
    FRAGMENT_COLLECTION,
    FRAGMENT_TALKS,
    FRAGMENT_INFORMATION,
    FRAGMENT_SETTINGS,
    FRAGMENT_NEWS
}
