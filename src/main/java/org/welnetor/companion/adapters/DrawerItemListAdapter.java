/*
 * Draws navigation drawer rows from a list of DrawerItemClass entries, each with a text and an
 * icon in the app's own font. The row whose position equals NavigationDrawerFragment.mSelectedItem
 * gets a bold font and a translucent dark background. Other rows get the regular font and a
 * transparent background.
 */
package org.welnetor.companion.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.welnetor.companion.R;
import org.welnetor.companion.fragments.NavigationDrawerFragment;
import org.welnetor.companion.services.DrawerItemClass;

public class DrawerItemListAdapter extends ArrayAdapter<DrawerItemClass>
{
	private Context mContext;
	private ArrayList<DrawerItemClass> items;
	
	public DrawerItemListAdapter(Context context, int textViewResourceId, ArrayList<DrawerItemClass> list)
	{
		super(context, textViewResourceId, list);
		items = list;
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		
		// Recycled rows are reused as they are; every style below is set again, so a row that was
		// highlighted earlier does not keep its highlight.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.drawer_list_item, null);
		}
		
		DrawerItemClass drawerItem = items.get(position);
		TextView name = (TextView) v.findViewById(R.id.nameItem);
		name.setText(drawerItem.ItemText);
		
		// The regular font is loaded from assets on each call.
		Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/chesterzooreg.ttf");
		
        name.setTypeface(face);
        name.setTextColor(Color.WHITE);
		
		// Reset to transparent first, so that only the selected row ends up shaded.
		v.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		if (NavigationDrawerFragment.mSelectedItem == position)
		{
			Typeface boldFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/welnetor-bold.ttf");
	        name.setTypeface(boldFace);
	        // An alpha of 50 out of 255 gives about a 20% black overlay.
	        v.setBackgroundColor(Color.argb(50, 0, 0, 0));
		}
		
		ImageView iconItem = (ImageView) v.findViewById(R.id.iconItem);
		iconItem.setImageDrawable(drawerItem.ItemImage);
		
		return v;
	}
}
