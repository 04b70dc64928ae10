/*
 * Builds the visitor information screen as swipeable pages, one for each entry in the collection
 * array of the information content. onCreateView takes the parent's paging layout, wraps each page
 * object in an item bound to VisitorInformationPageFragment, and hands the list to the parent
 * through setViewPagerAdapter.
 */
package org.welnetor.companion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.adapters.PagedContentAdapter;
import org.welnetor.companion.adapters.PagedContentAdapterContentItem;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment to display the "Visitor Information" screen
 */
public class VisitorInformationFragment extends PagedContentFragment implements SendScreenAnalyticsInterface {
    VisitorInformationFragment selfFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selfFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = super.onCreateView(inflater, container, savedInstanceState);
        // The screen-view event is sent on every view creation, not once per fragment.
        trackScreenView();
        ArrayList<PagedContentAdapterContentItem> fragmentArrayList = new ArrayList<PagedContentAdapterContentItem>();
        JSONArray pages;

        try {
            // If the information content has no collection array, the stack trace is printed, no
            // view is returned and no adapter is set.
            pages = ContentManager.sharedInstance().getContentForKey("information").getJSONArray("collection");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // Entries that are not JSON objects are skipped, so the page count can be lower than the
        // array length.
        for (int i = 0; i < pages.length(); i++) {
            try {
                fragmentArrayList.add(new PagedContentAdapterContentItem(VisitorInformationPageFragment.class, pages.getJSONObject(i), PagedContentAdapterContentItem.VISITOR_INFORMATION));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The pages are fragments nested inside this one, so they are managed through the child
        // fragment manager.
        super.setViewPagerAdapter(new PagedContentAdapter(getChildFragmentManager(), fragmentArrayList));

        return layoutView;

    }

    @Override
    public void trackScreenView() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Screen")
                .setAction("view")
                .setLabel("Visitor Information Screen")
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the visitor information entry in the navigation drawer each time the screen
        // resumes.
        MasterActivity.getInstance().getNavigationDrawerFragment().selectItem(NavigationDrawerFragment.MENU_OPTIONS.VISITOR_INFORMATION.getValue());

    }
}
