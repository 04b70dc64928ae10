/*
 * Supplies a default interceptBack that returns false; subclasses may override it.
 */
package org.welnetor.companion.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public boolean interceptBack()
    {
        return false;
    }
}
