/*
 * Shows one page of a collection: a title with how many items are collected out of the total, and
 * a grid of the items. onCreate reads the "screenData" JSON (title and collection) and
 * "contentType" from the arguments. onCreateView counts the items that AchievementsManager marks
 * complete or AnimalManager marks in the collection, depending on the type. onViewCreated sizes
 * the grid, places it below the title and attaches a CollectionGridAdapter.
 */
package org.welnetor.companion.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welnetor.companion.Managers.AchievementsManager;
import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.R;
import org.welnetor.companion.adapters.CollectionGridAdapter;
import org.welnetor.companion.adapters.PagedContentAdapterContentItem;
import org.welnetor.companion.services.UiUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionPageFragment extends BaseFragment {

    CollectionPageFragment selfReference;

    private String mTitle;
    private JSONArray mCollectionData;
    /**
     * Compared only with ACHIEVEMENTS_COLLECTION; any other value is treated as an animal
     * collection.
     */
    private int mCollectionType;
    private TextView mCollectionTitle;

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            // If parsing fails part way, the remaining fields keep their defaults, including
            // mCollectionType, which is read last and would stay 0.
            JSONObject pageData = new JSONObject(getArguments().getString("screenData"));
            mTitle = pageData.getString("title");
            mCollectionData = pageData.getJSONArray("collection");
            mCollectionType = getArguments().getInt("contentType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setRetainInstance(false);

        selfReference = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View viewRef = inflater.inflate(R.layout.collection_page_fragment, container, false);

        mCollectionTitle = (TextView)viewRef.findViewById(R.id.collectionTitle);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/welnetor-bold.ttf");
        mCollectionTitle.setTypeface(font);

        // Counts the collected items. With 3 of 8 collected, the title is formatted with 3 and 8.
        int count = 0;

        try {
            for (int i = 0; i < mCollectionData.length(); ++i) {
                JSONObject data = mCollectionData.getJSONObject(i);
                if (mCollectionType == PagedContentAdapterContentItem.ACHIEVEMENTS_COLLECTION)
                {
                    if (AchievementsManager.sharedInstance().isAchievementComplete(data.getString("id")))
                    {
                        ++count;
                    }
                }
                else
                {
                    if (AnimalManager.sharedInstance().isAnimalInCollection(data.getString("id")))
                    {
                        ++count;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mCollectionType == PagedContentAdapterContentItem.ACHIEVEMENTS_COLLECTION)
        {
            // The format string takes the collected count first and the total second.
            mCollectionTitle.setText(String.format(getString(R.string.badge_collection_collected_count), count, mCollectionData.length()));
        }
        else
        {
            mCollectionTitle.setText(String.format(getString(R.string.badge_collection_found_count), count, mCollectionData.length()));
        }

        return viewRef;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        GridView grid = (GridView)view.findViewById(R.id.gridView);

        // Each of the three columns gets a third of the grid's width at this moment.
        int colWidth = grid.getWidth() / 3;

        grid.setColumnWidth(colWidth);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Places the grid below the title with a 3 dp top margin, converted to pixels for this
        // device.
        params.addRule(RelativeLayout.BELOW, mCollectionTitle.getId());
        params.setMargins(0, UiUtils.dpToPixel(getActivity(), 3), 0, 0);

        grid.setLayoutParams(params);

        grid.setAdapter(new CollectionGridAdapter(getActivity(), mCollectionData, mCollectionType));
    }
}
