/*
 * Tracks two ordered stacks of keyed screens, one of activities and one of support fragments, in a
 * single lazily created shared instance, and tears them down on request. Callers register each
 * screen under a key that must not already be in use, and the list end is treated as the top. The
 * pop methods then close the top item, every item above a given key, or every item above the first
 * entry. Fragments are removed through a transaction on their own FragmentManager and activities
 * through finish(), and the matching list entries are dropped. cleanFragments prunes entries whose
 * fragment no longer has a manager.
 */
package org.welnetor.companion.Managers.NavigationStack;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.ArrayList;

import org.welnetor.companion.R;

public class NavigationStackManager {

    private static String TAG = "NavigationStackManager";

    /**
     * Activities in registration order: index 0 is the root and the last element is the top, which
     * is popped first.
     */
    private ArrayList<NavigationStackActivityItem> mNavigationStackActivityItems;
    /**
     * Fragments in the same bottom-to-top order; while this list is non-empty,
     * shouldFragmentsBeRemovedFirst returns true.
     */
    private ArrayList<NavigationStackFragmentItem> mNavigationStackFragmentItems;

    private static NavigationStackManager sInstance = null;

    /**
     * Creates the single instance on the first call. The method is synchronized so that two
     * concurrent first calls cannot build two instances.
     */
    public static synchronized NavigationStackManager sharedInstance() {
        if (sInstance == null) {

            sInstance = new NavigationStackManager();

        }
        return sInstance;
    }

    private NavigationStackManager() {

        mNavigationStackActivityItems = new ArrayList<NavigationStackActivityItem>();
        mNavigationStackFragmentItems = new ArrayList<NavigationStackFragmentItem>();

    }

    /**
     * Appends the fragment as the new top unless its key is already registered. In that case an
     * error is logged and the existing entry is kept. The key check is a linear scan over the
     * list.
     */
    public void registerFragmentForKey(Fragment fragment, String key) {


        for (NavigationStackFragmentItem navigationStackFragmentItem : mNavigationStackFragmentItems) {

            if (navigationStackFragmentItem.getKey().equals(key)) {

                Log.e(TAG, "A fragment already exists for key: " + key);
                return;

            }

        }

        NavigationStackFragmentItem navigationStackFragmentItem = new NavigationStackFragmentItem(key, fragment);
        mNavigationStackFragmentItems.add(navigationStackFragmentItem);

    }

    /**
     * Same as registerFragmentForKey but for activities, except that a duplicate key returns
     * silently. Only a new registration is logged, together with the updated count.
     */
    public void registerActivityForKey(Activity activity, String key) {


        for (NavigationStackActivityItem navigationStackActivityItem : mNavigationStackActivityItems) {


            if (navigationStackActivityItem.getKey().equals(key)) {

                return;

            }

        }

        NavigationStackActivityItem navigationStackActivityItem = new NavigationStackActivityItem(key, activity);
        mNavigationStackActivityItems.add(navigationStackActivityItem);

        Log.i(TAG, "Registered activity For Key: " + key);
        Log.i(TAG, "Number of managed activities: " + mNavigationStackActivityItems.size());
    }

    /**
     * Rebuilds the list from every entry whose key differs, so order is preserved and all entries
     * with that key are removed. An unknown key leaves the list unchanged.
     */
    public void unregisterFragmentForKey(String key) {

        ArrayList<NavigationStackFragmentItem> fragmentsToKeep = new ArrayList<NavigationStackFragmentItem>();

        for (NavigationStackFragmentItem navigationStackFragmentItem : mNavigationStackFragmentItems) {

            if (!navigationStackFragmentItem.getKey().equals(key)) {

                fragmentsToKeep.add(navigationStackFragmentItem);

            }

        }

        mNavigationStackFragmentItems.clear();
        mNavigationStackFragmentItems.addAll(fragmentsToKeep);
    }

    /**
     * Activity counterpart used by finish and popToRootActivity. It only drops the entry and does
     * not finish the activity.
     */
    private void unregisterActivityForKey(String key) {
        ArrayList<NavigationStackActivityItem> activitiesToKeep = new ArrayList<NavigationStackActivityItem>();

        for (NavigationStackActivityItem navigationStackActivityItem : mNavigationStackActivityItems) {

            if (!navigationStackActivityItem.getKey().equals(key)) {

                activitiesToKeep.add(navigationStackActivityItem);

            }

        }

        mNavigationStackActivityItems.clear();
        mNavigationStackActivityItems.addAll(activitiesToKeep);
    }

    /**
     * Removes the top fragment: finish looks it up by key, unregisters it and commits a removal
     * transaction. Does nothing when the stack is empty.
     */
    public void popFragment() {

        if (mNavigationStackFragmentItems.size() > 0) {

            NavigationStackFragmentItem navigationStackFragmentItem = mNavigationStackFragmentItems.get(mNavigationStackFragmentItems.size() - 1);
            finish(navigationStackFragmentItem.getFragment(), navigationStackFragmentItem.getKey());

        }

    }

    /**
     * Keeps the entries up to and including the first match for key and removes the rest from
     * their FragmentManager, top first. Example: with stack A,B,C,D and key B, A and B are kept,
     * and D then C are removed. If no entry matches, every item is kept and nothing is removed.
     */
    public void popToFragmentWithKey(String key) {

        boolean targetFragmentFound = false;

        ArrayList<NavigationStackFragmentItem> fragmentsToKeep = new ArrayList<NavigationStackFragmentItem>();
        ArrayList<NavigationStackFragmentItem> fragmentsToRemove = new ArrayList<NavigationStackFragmentItem>();

        for (NavigationStackFragmentItem navigationStackFragmentItem : mNavigationStackFragmentItems) {

            if (!targetFragmentFound) {

                fragmentsToKeep.add(navigationStackFragmentItem);

                if (navigationStackFragmentItem.getKey().equals(key)) {

                    targetFragmentFound = true;

                }

            } else {

                fragmentsToRemove.add(navigationStackFragmentItem);

            }

        }

        // Takes items from the end of the removal list so the highest fragment's transaction is
        // committed first.
        while (fragmentsToRemove.size() > 0) {

            NavigationStackFragmentItem navigationStackFragmentItem = fragmentsToRemove.get(fragmentsToRemove.size() - 1);

            Fragment fragment = navigationStackFragmentItem.getFragment();
            FragmentManager fragmentManager = fragment.getFragmentManager();

            // A fragment with no FragmentManager gets no transaction, but it is still dropped from
            // the stack below.
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.dont_move, R.anim.fragment_exit);
                fragmentTransaction.remove(fragment);
                // commitAllowingStateLoss lets this run after the host has saved its state instead
                // of throwing IllegalStateException. The cost is that the removal may not survive
                // a state restore.
                fragmentTransaction.commitAllowingStateLoss();
            }

            fragmentsToRemove.remove(fragmentsToRemove.size() - 1);

        }

        mNavigationStackFragmentItems.clear();
        mNavigationStackFragmentItems.addAll(fragmentsToKeep);

    }

    /**
     * Pops until only the bottom fragment remains; an empty or single-entry stack is left as is.
     * Example: for A,B,C, C is removed, then B.
     */
    public void popToRootFragment() {

        while (mNavigationStackFragmentItems.size() > 1) {

            NavigationStackFragmentItem navigationStackFragmentItem = mNavigationStackFragmentItems.get(mNavigationStackFragmentItems.size() - 1);
            // Unregistering shrinks the list, which is what lets the while loop end. It runs
            // before the transaction, so the entry is dropped even if the fragment has no manager.
            unregisterFragmentForKey(navigationStackFragmentItem.getKey());

            Fragment fragment = navigationStackFragmentItem.getFragment();
            FragmentManager fragmentManager = fragment.getFragmentManager();

            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.dont_move, R.anim.fragment_exit);
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }

        }

    }


    /**
     * Finishes the top activity and drops its entry through finish(Activity, key). Does nothing
     * when no activity is registered.
     */
    public void popActivity() {

        if (mNavigationStackActivityItems.size() > 0) {

            NavigationStackActivityItem navigationStackActivityItem = mNavigationStackActivityItems.get(mNavigationStackActivityItems.size() - 1);
            finish(navigationStackActivityItem.getActivity(), navigationStackActivityItem.getKey());

        }

    }

    /**
     * Activity version of popToFragmentWithKey: entries above the first match are finished top
     * first and dropped, and with no match nothing is finished. Example: for A,B,C with key A, C
     * is finished, then B, and A remains.
     */
    public void popToActivityWithKey(String key) {

        boolean targetActivityFound = false;

        ArrayList<NavigationStackActivityItem> activitiesToKeep = new ArrayList<NavigationStackActivityItem>();
        ArrayList<NavigationStackActivityItem> activitiesToRemove = new ArrayList<NavigationStackActivityItem>();

        for (NavigationStackActivityItem navigationStackActivityItem : mNavigationStackActivityItems) {

            if (!targetActivityFound) {

                activitiesToKeep.add(navigationStackActivityItem);

                if (navigationStackActivityItem.getKey().equals(key)) {

                    targetActivityFound = true;

                }

            } else {

                activitiesToRemove.add(navigationStackActivityItem);

            }

        }

        while (activitiesToRemove.size() > 0) {

            NavigationStackActivityItem navigationStackActivityItem = activitiesToRemove.get(activitiesToRemove.size() - 1);

            Activity activity = navigationStackActivityItem.getActivity();
            // finish() only asks the activity to close; its lifecycle callbacks run later.
            activity.finish();

            activitiesToRemove.remove(activitiesToRemove.size() - 1);

        }

        mNavigationStackActivityItems.clear();
        mNavigationStackActivityItems.addAll(activitiesToKeep);

    }

    /**
     * Finishes every activity above the bottom one, top first. Unregistering each key before
     * finish shrinks the list, so the loop stops at one entry.
     */
    public void popToRootActivity() {

        while (mNavigationStackActivityItems.size() > 1) {

            NavigationStackActivityItem navigationStackActivityItem = mNavigationStackActivityItems.get(mNavigationStackActivityItems.size() - 1);

            unregisterActivityForKey(navigationStackActivityItem.getKey());

            Activity activity = navigationStackActivityItem.getActivity();
            activity.finish();

        }

    }

    /**
     * Removes a fragment without touching the stack, because the null key skips the lookup. A
     * registered fragment removed this way keeps its entry until it is unregistered or until
     * cleanFragments finds it without a FragmentManager.
     */
    public void finish(Fragment fragment) {

        finish(fragment, null);

    }

    /**
     * When key names a registered entry, that entry is unregistered and its stored fragment
     * replaces the argument. An unknown or null key falls back to the passed fragment, and a null
     * fragment means nothing happens.
     */
    private void finish(Fragment fragment, String key) {

        if (key != null) {

            for (NavigationStackFragmentItem navigationStackFragmentItem : mNavigationStackFragmentItems) {

                if (navigationStackFragmentItem.getKey().equals(key)) {

                    unregisterFragmentForKey(key);
                    fragment = navigationStackFragmentItem.getFragment();
                    // The break is required: unregisterFragmentForKey has just cleared and
                    // refilled the list, so continuing the for-each would throw
                    // ConcurrentModificationException.
                    break;

                }

            }

        }

        if (fragment != null) {

            // Any exception from the transaction is printed and swallowed, so callers such as
            // popFragment never see a failure.
            try {
                FragmentManager fragmentManager = fragment.getFragmentManager();
                if (fragmentManager != null) {

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.dont_move, R.anim.fragment_exit);
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commitAllowingStateLoss();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Finishes the given activity without changing the stack; its entry, if it has one, stays
     * registered.
     */
    public void finish(Activity activity) {

        finish(activity, null);


    }

    /**
     * A matching key unregisters the entry and finishes the stored activity instead of the
     * argument. With a null or unknown key, the argument is finished directly and must not be
     * null.
     */
    public void finish(Activity activity, String key) {

        if (key != null) {

            for (NavigationStackActivityItem navigationStackActivityItem : mNavigationStackActivityItems) {

                if (navigationStackActivityItem.getKey().equals(key)) {

                    unregisterActivityForKey(key);
                    activity = navigationStackActivityItem.getActivity();
                    // The break is needed for the same reason as in the fragment version: the list
                    // was just rebuilt.
                    break;

                }

            }

        }

        activity.finish();

    }

    /**
     * Drops entries whose fragment reports no FragmentManager and keeps the rest in order; no
     * transactions are run.
     */
    public void cleanFragments() {

        ArrayList<NavigationStackFragmentItem> fragmentsToKeep = new ArrayList<NavigationStackFragmentItem>();

        for (NavigationStackFragmentItem navigationStackFragmentItem : mNavigationStackFragmentItems) {

            Fragment fragment = navigationStackFragmentItem.getFragment();

            FragmentManager fragmentManager = fragment.getFragmentManager();

            if (fragmentManager != null) {

                fragmentsToKeep.add(navigationStackFragmentItem);

            }

        }

        mNavigationStackFragmentItems.clear();
        mNavigationStackFragmentItems.addAll(fragmentsToKeep);

    }

    /**
     * True whenever at least one fragment is registered, including one removed through
     * finish(Fragment) and never unregistered.
     */
    public boolean shouldFragmentsBeRemovedFirst() {

        boolean shouldFragmentsBeRemovedFirst = false;

        if (mNavigationStackFragmentItems.size() > 0) {

            shouldFragmentsBeRemovedFirst = true;

        }

        return shouldFragmentsBeRemovedFirst;
    }

}
