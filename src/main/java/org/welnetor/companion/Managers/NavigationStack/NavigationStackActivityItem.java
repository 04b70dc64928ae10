/*
 * Wraps an Activity in a keyed navigation-stack item. The constructor only logs when it is given a
 * non-Activity, so a later getActivity call would throw ClassCastException.
 */
package org.welnetor.companion.Managers.NavigationStack;

import android.app.Activity;
import android.util.Log;

public class NavigationStackActivityItem extends NavigationStackItem   {

    protected NavigationStackActivityItem(String key, Object object) {
        super(key, object);
        if (!(object instanceof Activity)) {
            Log.e("NavigationStackItem", "You should only pass Activities to a NavigationStackActivityItem");
        }
    }

    public Activity getActivity() {

        return (Activity) getObject();

    }

}
