package org.welnetor.companion.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RelativeLayout;

import java.util.List;

import org.welnetor.companion.Managers.NavigationStack.NavigationStackManager;
import org.welnetor.companion.R;

/**
 * Gets and creates fragment for application.
 *
 */
public class FragmentLoader {

    /**
     * Taken from the activity once; every transaction goes through it.
     */
    private final FragmentManager fragmentManager;
    /**
     * Set on every loadFragment call and read by replaceActiveFragment, so the last caller's
     * container hosts the next fragment.
     */
    private RelativeLayout container;

    public FragmentLoader(FragmentActivity fragmentActivity) {

        this.fragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    /**
     * Gets fragment by its type
     *
     * @param container a layout container that should host the fragment
     * @param type fragment type
     * @return fragment corresponding to type
     */
    public Fragment loadFragment(RelativeLayout container, FragmentType type) {

        return loadFragment(container, type, null);
    }

    /**
     * Gets fragment by its type
     *
     * @param container a layout container that should host the fragment
     * @param type fragment type
     * @param argsBundle bundle with arguments for fragment
     * @return fragment corresponding to type
     */
    public Fragment loadFragment(RelativeLayout container, FragmentType type, Bundle
            argsBundle) {

        this.container = container;
        Fragment fragment = null;

        // A type without a case leaves fragment null, and null is returned.
        switch (type) {
            case FRAGMENT_DASHBOARD:
                fragment = loadFragmentByType(MainMenuFragment.class);
                break;
            case FRAGMENT_MAP:
                fragment = loadFragmentByType(MapFragment.class);
                break;
            case FRAGMENT_COLLECTION:
                fragment = loadFragmentByType(CollectionFragment.class);
                break;
            case FRAGMENT_TALKS:
                fragment = loadFragmentByType(TalkTimesFragment.class);
                break;
            case FRAGMENT_INFORMATION:
                fragment = loadFragmentByType(VisitorInformationFragment.class);
                break;
            case FRAGMENT_SETTINGS:
                fragment = loadFragmentByType(SettingsFragment.class);
                break;
            case FRAGMENT_NEWS:
                fragment = loadFragmentByType(NewsStoryFragment.class);
                break;
        }

        // A fragment already shown keeps its arguments once its state is saved: they can't be
        // replaced then.
        if (argsBundle != null && fragment != null && !fragment.isStateSaved()) {
            fragment.setArguments(argsBundle);
        }

        return fragment;
    }

    /**
     * Gets a fragment by its type
     * If fragment is already showing, it will just return it instead of creating new one
     *
     * @param type fragment type
     * @return fragment corresponding to type
     */
    private Fragment loadFragmentByType(Class<?> type) {

        // Any added fragment of this class or a subclass counts. The fragment tagged
        // "active_fragment" is the one returned.
        if(isCurrentActiveFragment(type)){
            return fragmentManager.findFragmentByTag("active_fragment");
        }
        else {

            try {
                // Needs a public no-argument constructor. Reflection failures are logged and null
                // is returned.
                Fragment fragment = (Fragment) instanceOf(type);
                replaceActiveFragment(fragment);

                return fragment;
            } catch (Exception e) {
                Log.e("FRAGMENT_LOADER", e.getLocalizedMessage());
            }
        }

        return null;

    }

    /**
     * Returns a new instance of a given class
     *
     * @param clazz class to instance
     * @return instance of fragment
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    private static <T> T instanceOf(Class<T> clazz) throws
            IllegalAccessException, InstantiationException{

        return clazz.newInstance();
    }

    /**
     * Replaces the fragment loaded into the active fragment container area
     *
     * @param fragment fragment to load
     */
    private void replaceActiveFragment(Fragment fragment) {

        Fragment activeFragment = fragmentManager.findFragmentByTag("active_fragment");

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);

        if (activeFragment != null) {
            // The tagged fragment is removed explicitly. The new one takes the same tag so the
            // next lookup finds it.
            transaction.remove(activeFragment);
        }
        transaction.replace(container.getId(), fragment, "active_fragment");

        // Commits even after the state has been saved, accepting that the change may be lost on
        // restore. The commit runs asynchronously.
        transaction.commitAllowingStateLoss();

        /** Clean up any fragment on the navigation stack of the controller.. */
        NavigationStackManager.sharedInstance().cleanFragments();
    }

    /**
     * Returns if fragment of a specific type is currently active
     *
     * @param toCheckClazz class to check
     * @return true if given class is a currently loaded fragment.
     */
    public boolean isCurrentActiveFragment(Class<?> toCheckClazz){

        boolean isCurrentFragment = false;

        // The support library's list can hold null slots for removed fragments, hence the null
        // check below.
        List<Fragment> loadedFragments = fragmentManager.getFragments();

        for(Fragment fragment : loadedFragments){

            if(fragment != null && toCheckClazz != null){
                // Matches subclasses too: any fragment whose class extends the checked one returns
                // true.
                if(toCheckClazz.isAssignableFrom(fragment.getClass())){
                    isCurrentFragment = true;
                    break;
                }
            }
        }

        return isCurrentFragment;
    }
}
