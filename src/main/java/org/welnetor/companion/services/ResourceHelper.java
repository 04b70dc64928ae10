/*
 * Looks up string resources through App.getInstance()'s Resources; the varargs overload fills
 * formatArgs into the string's format placeholders.
 */
package org.welnetor.companion.services;

import org.welnetor.companion.App;

/**
 *
 * Class for retrieving string resources without Context
 */

public class ResourceHelper {

    public static String getString(int stringResource)
    {
        return App.getInstance().getResources().getString(stringResource);
    }

    public static String getString(int stringResource, Object ... formatArgs)
    {
        return App.getInstance().getResources().getString(stringResource, formatArgs);
    }

}
