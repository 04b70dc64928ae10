/*
 * Builds the drawer's list in code, one row per MENU_OPTIONS constant. A tap stores the position
 * in the static mSelectedItem, refreshes the list, closes the drawer and passes the position to
 * the hosting activity. The host must implement NavigationDrawerCallbacks, because onAttach casts
 * to it. The host must also call setUp after the view exists to hand over its DrawerLayout; until
 * then selectItem and the home button leave the drawer alone. Opening or closing the drawer makes
 * the activity rebuild its options menu.
 */
package org.welnetor.companion.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.welnetor.companion.R;
import org.welnetor.companion.adapters.DrawerItemListAdapter;
import org.welnetor.companion.services.DrawerItemClass;

/**
 * The navigation drawer: one row per MENU_OPTIONS entry, in declaration order. A tap selects the
 * row, closes the drawer and tells the activity which row was chosen.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Drawer rows, in the order they are shown; getValue() is the row position.
     */
    public enum MENU_OPTIONS {
        /**
         * Declaration order is row order: reordering the constants changes both the positions sent
         * to the host and the values getValue returns.
         */
        TODAY_AT_CHESTER_ZOO("Today"),
        ZOO_MAP("Map"),
        VISITOR_INFORMATION("Visitor information"),
        ANIMAL_COLLECTION("Animal collection"),
        TALK_TIMES("Talk times"),
        BUY_TICKETS("Buy tickets"),
        SETTINGS("Settings");

        private final String mLabel;

        MENU_OPTIONS(String label) {
            mLabel = label;
        }

        /**
         * Same as ordinal(), so ZOO_MAP gives 1 and SETTINGS gives 6; these are the positions that
         * reach the callback.
         */
        public int getValue() {
            return ordinal();
        }
    }

    /**
     * Implemented by the hosting activity.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * The highlighted row, read by DrawerItemListAdapter.
     */
    public static int mSelectedItem = -1;

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the toolbar's home button reach onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(getResources().getColor(R.color.cz_green));

        ArrayList<DrawerItemClass> items = new ArrayList<>();
        // Only the label is used; every row gets null as the second DrawerItemClass argument.
        for (MENU_OPTIONS option : MENU_OPTIONS.values()) {
            items.add(new DrawerItemClass(option.mLabel, null));
        }
        mDrawerListView.setAdapter(new DrawerItemListAdapter(getActivity(), R.layout.drawer_list_item, items));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId must be the drawer's own container in the activity's layout, because
        // isDrawerOpen and closeDrawer test that view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The toolbar's menu depends on whether the drawer is open (MasterActivity.onCreateOptionsMenu).
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });

        // The cast requires an AppCompatActivity; enabling the up arrow is what sends the home
        // button to onOptionsItemSelected.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void selectItem(int position) {
        // The field is static, so the highlighted row is shared by all instances and outlives this
        // fragment until it is reset.
        mSelectedItem = position;
        if (mDrawerListView != null) {
            ((DrawerItemListAdapter) mDrawerListView.getAdapter()).notifyDataSetChanged();
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the drawer at the start edge; before setUp the item falls through to the
        // default handling.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            if (isDrawerOpen()) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
