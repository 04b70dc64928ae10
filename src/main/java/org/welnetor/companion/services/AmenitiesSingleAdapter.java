/*
 * Binds amenity items to grid cells, reusing each cell's views through a ViewHolder. Every bind
 * sets the text, loads the pin image file with Picasso and styles the cell from the selection
 * state kept in AmenitiesManager. The holder keeps the item id and a selected flag, so the tap
 * handler in AmenitiesGroupAdapter can toggle the cell without looking the item up again.
 */
package org.welnetor.companion.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.welnetor.companion.Managers.AmenitiesManager;
import org.welnetor.companion.R;

public class AmenitiesSingleAdapter extends ArrayAdapter<AmenitiesItemClass> {

    private ArrayList<AmenitiesItemClass> items;
    private Context mContext;

    AmenitiesSingleAdapter(@NonNull Context context, int resource, @NonNull ArrayList<AmenitiesItemClass> objects) {
        super(context, resource, objects);
        items = objects;
        mContext = context;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only when there is none to recycle; a recycled cell carries its
        // holder in the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_amenities_item, null);
            holder.label = convertView.findViewById(R.id.amenities_text);
            holder.icon = convertView.findViewById(R.id.amenities_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AmenitiesItemClass aic = items.get(position);

        // Set on every bind, since a recycled holder may still carry the previous item's id.
        holder.itemId = aic.getItemId();
        holder.label.setText(aic.getItemText());

        Picasso.get().load(aic.getItemImage()).into(holder.icon);

        // Selected cells get full alpha and white bold text; the others get gray regular text at
        // alpha 40. holder.selected is reset either way, so a recycled cell never keeps a stale
        // flag.
        if (AmenitiesManager.sharedInstance().isAmenitySelected(aic.getItemId())) {
            holder.icon.setImageAlpha(255);
            holder.label.setTextColor(Color.WHITE);
            holder.label.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/welnetor-bold.ttf"));
            holder.selected = true;
        } else {
            holder.label.setTextColor(Color.GRAY);
            holder.label.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/chesterzooreg.ttf"));
            holder.icon.setImageAlpha(40);
            holder.selected = false;
        }

        return convertView;
    }

    class ViewHolder {
        String itemId;
        TextView label;
        ImageView icon;
        /**
         * Mirrors AmenitiesManager at bind time and is flipped by the group adapter's tap handler.
         */
        boolean selected = false;
    }
}
