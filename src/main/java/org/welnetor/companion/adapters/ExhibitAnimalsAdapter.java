/*
 * RecyclerView adapter that shows the animal ids in a JSON array as map pin images. Each bind
 * looks the id up in AnimalManager and loads that animal's "pinImage" from local media, falling
 * back to a default pin drawable. An id with no matching animal leaves the image empty. Clicking a
 * pin asks MapPinManager to move to that id, then finishes the ExhibitActivity with a slide-out
 * transition, so the context must be an ExhibitActivity.
 */
package org.welnetor.companion.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.Managers.MapPinManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.ExhibitActivity;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitAnimalsAdapter extends RecyclerView.Adapter<ExhibitAnimalsAdapter.ViewHolder>
{

	/**
	 * Array of animal id strings, indexed by adapter position.
	 */
	private JSONArray mData;
	private Context mContext;
	
	/**
	 * The item view itself is the ImageView; a click passes the holder's current adapter position
	 * to the listener given at creation.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView image;
		private IMyViewHolderClicks mListener;
        ViewHolder(ImageView itemView, IMyViewHolderClicks listener) {
            super(itemView);
            // "image" is rootView
            image = itemView;
            mListener = listener;
            itemView.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View v)
        {
        	// getAdapterPosition is read at click time, so the id used is the one for the holder's
        	// current position, not the position it was created for.
        	mListener.itemClick(v, getAdapterPosition());
        }
        
        public static interface IMyViewHolderClicks
        {
        	void itemClick(View caller, int position);
        }
	}
	
	public ExhibitAnimalsAdapter(Context context, JSONArray data)
	{
		mData = data;
		mContext = context;
	}
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// create a new view
        ImageView v = (ImageView) LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.exhibit_animal_view, parent, false);
        // Minimum width is the parent width divided by 3.5, so a 700px-wide list gives 200px pins,
        // about three and a half across.
        v.setMinimumWidth((int) (parent.getWidth() / 3.5));
        // Each holder gets its own listener, which looks up mData when clicked rather than when
        // created.
        ViewHolder vh = new ViewHolder(v, new ViewHolder.IMyViewHolderClicks() {
			@Override
			public void itemClick(View caller, int position)
			{
				try
				{
					// Moves the map to the clicked animal's pin, then closes the exhibit screen.
					MapPinManager.moveToPin(mData.getString(position));
					((ExhibitActivity)mContext).finish();
					((ExhibitActivity)mContext).overridePendingTransition(R.anim.dont_move, R.anim.slide_out_up);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
        return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		String animalId = "";
		try
		{
			animalId = mData.getString(position);
			JSONObject animal = AnimalManager.sharedInstance().getAnimalForId(animalId);
			// For an id with no matching animal, the image is cleared.
			if (animal == null)
			{
				// Cancelling the pending Picasso load stops an earlier animal's image from
				// arriving in this recycled holder after it has been cleared.
				Picasso.get().cancelRequest(holder.image);
				holder.image.setImageDrawable(null);
			}
			else
			{
				// The pin image name is turned into a local file path; only an existing file is
				// loaded.
				String imagePath =  MediaHelpers.pathForMediaFile(animal.getString("pinImage"));
				File pinFile = new File(imagePath);
				if (pinFile.exists())
				{
					Picasso.get().load(pinFile).into(holder.image);
				} else {
					holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.map_pin));
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public int getItemCount()
	{
		return mData.length();
	}

}
