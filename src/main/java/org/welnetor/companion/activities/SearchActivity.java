/*
 * Provides a search screen: once the bold-font text box holds at least three characters, it asks a
 * SearchAdapter for results, and fewer characters clear the list. Tapping a result closes this
 * screen through NavigationStackManager, asks the MasterActivity instance to center its map on the
 * result's id, and logs an analytics event labelled with the result's title. The cancel button
 * clears the text first and closes the screen only when the box is already empty. A screen-view
 * event is sent on each onCreate.
 */
package org.welnetor.companion.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.NavigationStack.NavigationStackManager;
import org.welnetor.companion.Managers.SearchResultItem;
import org.welnetor.companion.R;
import org.welnetor.companion.adapters.SearchAdapter;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;
import org.welnetor.companion.services.AnalyticsEventTracker;

public class SearchActivity extends Activity implements SendScreenAnalyticsInterface {

    private EditText searchBox;
    private SearchAdapter mSearchAdapter;
    /**
     * Self-reference for the anonymous listeners, where `this` would be the listener rather than
     * the activity.
     */
    private SearchActivity mInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search_list);
        mInstance = this;

        trackScreenView();

        searchBox = (EditText) findViewById(R.id.searchtextfield);
        // The font is loaded from assets on every creation; if the file is missing,
        // createFromAsset throws.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/welnetor-bold.ttf");
        searchBox.setTypeface(tf);

        ListView listView = (ListView)findViewById(R.id.listviewsearch);
        mSearchAdapter = new SearchAdapter(this);
        listView.setAdapter(mSearchAdapter);

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, "ab" clears the results, "abc" searches for "abc", and deleting
                // back to two characters clears them again.
                if (s.length() >= 3) {
                    String searchString = searchBox.getText().toString();
                    mSearchAdapter.findResultsForTerm(searchString);
                } else {
                    //Search box needs to be at least 3 characters long
                    mSearchAdapter.clearResults();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                SearchResultItem mResultItem;
                mResultItem = (SearchResultItem) parent.getAdapter().getItem(
                        position);

                // This screen is finished through the stack manager before the map is asked to
                // move. getInstance returns the last created MasterActivity and is null if none
                // was created in this process.
                NavigationStackManager.sharedInstance().finish(mInstance);
                MasterActivity.getInstance().loadMapWithAttraction(mResultItem.getString("id"));

                AnalyticsEventTracker.getInstance().trackEvent("Search Result", "Tapped", mResultItem.getString("title"));
            }
        });

        ImageButton cancel = (ImageButton) findViewById(R.id.searchcancelbtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel works in two steps: the first tap empties the box (which clears results
                // through the watcher), and the next tap closes the screen.
                if (searchBox.length() > 0) {
                    searchBox.setText("");
                } else {
                    finish();
                }
            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void trackScreenView() {
        Tracker mTracker = App.getTracker();
        // The screen view is recorded as an event with category "Screen" and action "view", not as
        // a screen hit.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Screen")
                .setAction("view")
                .setLabel("Search Screen")
                .build());
    }
}
