/*
 * Wraps a support-library Fragment in a keyed navigation-stack item. A non-Fragment object is only
 * logged at construction, so a later getFragment call throws ClassCastException.
 */
package org.welnetor.companion.Managers.NavigationStack;

import android.support.v4.app.Fragment;
import android.util.Log;

public class NavigationStackFragmentItem extends NavigationStackItem   {

    protected NavigationStackFragmentItem(String key, Object object) {
        super(key, object);
        if (!(object instanceof Fragment)) {
            Log.e("NavigationStackItem", "You should only pass Activities to a NavigationStackFragmentItem");
        }
    }

    protected Fragment getFragment() {

        return (Fragment) getObject();

    }

}
