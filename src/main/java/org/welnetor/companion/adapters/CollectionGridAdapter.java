/*
 * Shows a grid of badge images backed by a JSON array, one ImageView per entry. Each cell loads
 * the entry's "badgeImage" from local media storage, or a placeholder if the file is absent. It
 * then dims the cell to 30% opacity when the animal is not in the collection or the achievement is
 * not complete, depending on the collection type passed in. Tapping a cell sends an analytics
 * event and slides a pop-up fragment carrying the entry's JSON into the host activity's
 * contentView.
 */
package org.welnetor.companion.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.AchievementsManager;
import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.R;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.welnetor.companion.fragments.PopUpFragments.AchievementPopUpFragment;
import org.welnetor.companion.fragments.PopUpFragments.AnimalPopUpFragment;
import org.welnetor.companion.fragments.PopUpFragments.PopUpFragment;
import org.welnetor.companion.services.UiUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionGridAdapter extends BaseAdapter
{

	private Context mContext;
	/**
	 * Entries are JSON objects; getView reads their "badgeImage", "id" and "title" keys.
	 */
	private JSONArray mData;
	/**
	 * Compared with ANIMALS_COLLECTION and ACHIEVEMENTS_COLLECTION; any other value leaves cells
	 * at full opacity and makes taps do nothing.
	 */
	private int mCollectionType;
	
	public CollectionGridAdapter(Context c, JSONArray data, int collectionType)
	{
		mContext = c;
		mData = data;
		mCollectionType = collectionType;
	}
	
	
	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the entry at this position is not a JSON object; getView checks for
		// null before loading the image.
		try
		{
			return mData.getJSONObject(position);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are offset by 100 to match the view id set in getView, so position 0 gives 100.
		return 100 + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		// A new ImageView is built on every call and convertView is ignored, so no alpha or
		// listener carries over from an earlier row.
		ImageView imageView = new ImageView(mContext);
		imageView.setBackgroundColor(mContext.getResources().getColor(R.color.cz_beige));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Cell height is a third of the grid width, so a 900px-wide grid gives 300px-tall cells,
        // while the width fills the column.
        int viewWidth = (parent.getWidth() / 3);
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewWidth));
        imageView.setPadding(10, 10, 10, 10);
        imageView.setTag("Pos: " + String.valueOf(position));
        imageView.setId(position + 100);
        
        final JSONObject item = (JSONObject) getItem(position);
        String imageName = "";
        
        if (item != null)
        {
	        try
			{
				imageName = item.getString("badgeImage");
				// The badge name is resolved to a local path, and only a file that exists there is
				// handed to Picasso.
				String imagePath = MediaHelpers.pathForMediaFile(imageName);
				File imageFile = new File(imagePath);
				if (imageFile.exists())
				{
					Picasso.get().load(imageFile).into(imageView);
				} else {
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.badge_placeholder));
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
        }
        
        // Owned animals and completed achievements stay at full opacity; the rest are drawn at
        // 0.3.
        if (mCollectionType == PagedContentAdapterContentItem.ANIMALS_COLLECTION)
		{
			try
			{
				String animalId = item.getString("id");
				if (AnimalManager.sharedInstance().isAnimalInCollection(animalId))
				{
					UiUtils.setImageViewCompatAlpha(imageView, 1f);
				} else {
					UiUtils.setImageViewCompatAlpha(imageView, 0.3f);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} else if (mCollectionType == PagedContentAdapterContentItem.ACHIEVEMENTS_COLLECTION)
		{
			
			try
			{
				String achievementId = item.getString("id");
				if (AchievementsManager.sharedInstance().isAchievementComplete(achievementId))
				{
					UiUtils.setImageViewCompatAlpha(imageView, 1f);
				} else {
					UiUtils.setImageViewCompatAlpha(imageView, 0.3f);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
        
        
        imageView.setOnClickListener(null);
        imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
				// The click path requires the adapter's context to be a FragmentActivity.
				FragmentActivity a = (FragmentActivity) mContext;
				FragmentManager fm = a.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				PopUpFragment f = null;
				if (mCollectionType == PagedContentAdapterContentItem.ANIMALS_COLLECTION)
				{
					f = new AnimalPopUpFragment();
				} else if (mCollectionType == PagedContentAdapterContentItem.ACHIEVEMENTS_COLLECTION) {
					f = new AchievementPopUpFragment();
				} else {
					// For other collection types the tap returns here, before any analytics event
					// is sent.
					return;
				}
				// If "title" is missing, the event is still sent with an empty label.
				String itemTitle = "";
		    	try {
		    		itemTitle = item.getString("title");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	App.getTracker().send(new HitBuilders.EventBuilder()
				    .setCategory("badges")
				    .setAction("click")
				    .setLabel(itemTitle)
				    .build());
				
				// The pop-up gets the whole entry serialized as a string under "content".
				Bundle args = new Bundle(2);
				args.putString("content", item.toString());
				f.setArguments(args);
				ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
				// The pop-up is added on top of contentView rather than replacing it, with
				// slide-up animations.
				ft.add(R.id.contentView, f);
				ft.commit();
			}
		});
        
		return imageView;
	}

}
