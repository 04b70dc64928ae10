/*
 * Renders each amenity group as a heading above a grid of its amenities. For each group, the
 * adapter turns the group's JSON array into item objects and hands them to an
 * AmenitiesSingleAdapter for the grid. It sizes the grid from the number of entries and wires taps
 * so they flip a cell's look and record the choice in AmenitiesManager. That manager holds the
 * selection state that both adapters read and change.
 */
package org.welnetor.companion.services;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.welnetor.companion.Managers.AmenitiesManager;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmenitiesGroupAdapter extends ArrayAdapter<AmenitiesGroupClass> {

    /**
     * Same list passed to the superclass, read by position in getView.
     */
    private ArrayList<AmenitiesGroupClass> items;
    private Context mContext;

    public AmenitiesGroupAdapter(@NonNull Context context, int resource, @NonNull ArrayList<AmenitiesGroupClass> objects) {
        super(context, resource, objects);
        items = objects;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each group
        // rebuilds its grid and inner adapter whenever it is drawn.
        convertView = ((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_amenities_group, null);

        AmenitiesGroupClass agc = items.get(position);
        TextView text = convertView.findViewById(R.id.amenities_group_text);
        text.setText(agc.getItemText());
        text.setTextColor(Color.WHITE);

        GridView gridView = convertView.findViewById(R.id.amenities_group);
        gridView.setVerticalScrollBarEnabled(false);

        ArrayList<AmenitiesItemClass> amenityItems = new ArrayList<>();

        JSONArray amenities = agc.getItemGrid();
        for (int i=0; i < amenities.length(); i++) {
            // An entry lacking title, id or pinImage throws JSONException and is skipped, so the
            // grid can hold fewer items than the array has entries.
            try {
                JSONObject jsonObject = amenities.getJSONObject(i);
                File baseFolder = new File(ContentManager.sBaseContentFolder);
                // pinImage is resolved as a path under the content base folder, and the resulting
                // File is what Picasso later loads.
                File pinFile = new File(baseFolder, jsonObject.getString("pinImage"));
                AmenitiesItemClass aic = new AmenitiesItemClass(jsonObject.getString("title"), pinFile, jsonObject.getString("id"));
                amenityItems.add(aic);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AmenitiesSingleAdapter amenitiesSingleAdapter = new AmenitiesSingleAdapter(mContext, R.layout.fragment_amenities_item, amenityItems);

        // Builds the first cell only to measure its natural height, which becomes the height of
        // one grid row.
        View listItem = amenitiesSingleAdapter.getView(0, null, gridView);
        listItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Height is one row per two entries, counted from the JSON array rather than the parsed
        // list: 1–2 entries give one row, 3–4 two, 5–6 three, 7–8 four. For 5 entries and a 100px
        // cell the grid is 300px tall. With 9 or more, the layout's own height is kept.
        if (agc.getItemGrid().length() < 3) {
            gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listItem.getMeasuredHeight() * 1));
        } else if (agc.getItemGrid().length() < 5) {
            gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listItem.getMeasuredHeight() * 2));
        } else if (agc.getItemGrid().length() < 7) {
            gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listItem.getMeasuredHeight() * 3));
        } else if (agc.getItemGrid().length() < 9) {
            gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listItem.getMeasuredHeight() * 4));
        }

        gridView.setAdapter(amenitiesSingleAdapter);

        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's ViewHolder, set by AmenitiesSingleAdapter, carries the item id
                // and the current selected flag.
                ImageView icon = ((AmenitiesSingleAdapter.ViewHolder) view.getTag()).icon;
                TextView label = ((AmenitiesSingleAdapter.ViewHolder) view.getTag()).label;
                boolean selected = ((AmenitiesSingleAdapter.ViewHolder) view.getTag()).selected;
                String itemId = ((AmenitiesSingleAdapter.ViewHolder) view.getTag()).itemId;

                // The holder flag and the manager change together, so the cell and the stored
                // selection agree. Alpha 255 and 40 match the selected and unselected looks that
                // AmenitiesSingleAdapter applies on bind.
                if (!selected) {
                    ((AmenitiesSingleAdapter.ViewHolder) view.getTag()).selected = true;
                    icon.setImageAlpha(255);
                    label.setTextColor(Color.WHITE);

                    AmenitiesManager.sharedInstance().selectAmenity(itemId);
                } else {
                    ((AmenitiesSingleAdapter.ViewHolder) view.getTag()).selected = false;
                    icon.setImageAlpha(40);
                    label.setTextColor(Color.GRAY);

                    AmenitiesManager.sharedInstance().unselectAmenity(itemId);
                }
            }
        });

        amenitiesSingleAdapter.notifyDataSetChanged();

        return convertView;
    }

    /**
     * Selects or clears every amenity through the manager; cells take the new state when they are
     * next bound, since binding reads the manager.
     */
    public static void ShowHideAll(boolean showAll) {
        if (showAll) {
            AmenitiesManager.sharedInstance().addAllAmenities();
        } else {
            AmenitiesManager.sharedInstance().removeAllAmenities();
        }
    }

}
