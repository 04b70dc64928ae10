/*
 * Base navigation-stack entry that pairs a lookup key with its wrapped object; both are set once
 * in the constructor and never changed.
 */
package org.welnetor.companion.Managers.NavigationStack;

public abstract class NavigationStackItem {

    private String mKey;
    private Object mObject;

    protected String getKey() {

        return mKey;

    }

    protected Object getObject() {

        return mObject;

    }

    protected NavigationStackItem(String key, Object object) {
        mKey = key;
        mObject = object;
    }

}
