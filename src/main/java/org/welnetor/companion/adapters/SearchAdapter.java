/*
 * Feeds a list view with search results. findResultsForTerm swaps in the matches returned by the
 * shared SearchManager, and clearResults swaps in an empty list; each then asks the view to
 * redraw. getView builds each row from a result's "title" and "pinImage" values. It reuses
 * recycled rows through a holder kept in the row's tag, and Picasso loads the pin picture from a
 * file in the content folder.
 */
package org.welnetor.companion.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.welnetor.companion.Managers.SearchManager;
import org.welnetor.companion.Managers.SearchResultItem;
import org.welnetor.companion.R;
import org.welnetor.companion.apihandle.MediaHelpers;

/**
 * The Search Adapter class.
 */
public class SearchAdapter extends BaseAdapter {

    /**
     * Replaced as a whole, never edited in place, by findResultsForTerm and clearResults; row
     * count and positions follow it.
     */
    private ArrayList<SearchResultItem> mSearchResultItems;
    private final Context mContext;

    /**
     * Constructor
     * @param context
     */
    public SearchAdapter(Context context) {
        mContext = context;
        mSearchResultItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mSearchResultItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mSearchResultItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change whenever the result list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchItemViewHolder holder;

        if (convertView == null) {
            // A new row and holder are built only when the list has no recycled row to offer; the
            // font asset is loaded once per new row, not on each bind.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_search_item, null);

            holder = new SearchItemViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.searchItemText);
            holder.pinView = (ImageView)convertView.findViewById(R.id.searchItemPin);

            // Apply custom font
            Typeface type = Typeface.createFromAsset(mContext.getAssets(),"fonts/welnetor-bold.ttf");
            holder.titleView.setTypeface(type);

            convertView.setTag(holder);

        } else {
            // A recycled row already carries its holder from an earlier inflate, so no view
            // lookups are repeated.
            holder = (SearchItemViewHolder)convertView.getTag();

        }

        SearchResultItem searchResult = (SearchResultItem)getItem(position);

        holder.titleView.setText(searchResult.getString("title"));

        String imageName = searchResult.getString("pinImage");
        // The "pinImage" value is a file name that MediaHelpers joins onto the content folder
        // path, and Picasso then loads that local file into the pin view.
        String imagePath = MediaHelpers.pathForMediaFile(imageName);
        Picasso.get()
            .load(new File(imagePath))
            .into(holder.pinView);
        return convertView;
    }

    /**
     * Find results for a given term
     * @param term
     */
    public void findResultsForTerm(final String term) {

        // The list held before is dropped, not merged, so each search shows only the matches for
        // this term.
        mSearchResultItems = SearchManager.sharedInstance().findAllWithString(term);

        notifyDataSetChanged();
    }

    /**
     * Clear any found results
     */
    public void clearResults() {
        // With an empty list getCount returns 0 and the view shows no rows.
        mSearchResultItems = new ArrayList<SearchResultItem>();
        notifyDataSetChanged();
    }

    /**
     * ViewHolder pattern for Search Item objects
     */
    private static class SearchItemViewHolder {
        TextView titleView;
        ImageView pinView;
    }
}
