/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package org.welnetor.companion;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "org.welnetor.companion.permission.C2D_MESSAGE";
    }
}
