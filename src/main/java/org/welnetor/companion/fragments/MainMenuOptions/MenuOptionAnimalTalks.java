/*
 * Builds the animal-talks card from a JSON entry. It shows the entry's title and text, and when
 * the text is empty it falls back to a "Join us at" line built from the entry's time. It also
 * shows the talk animal's thumbnail from a local media file. Tapping the card opens the talk times
 * screen through MasterActivity.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuOptionAnimalTalks extends MenuOptionBase implements View.OnClickListener {

	public MenuOptionAnimalTalks(Context context, JSONObject data) {
		super(context, data);
		super.setLayoutWithId(R.layout.main_menu_option_animal_talks);
		
		getLayout().setOnClickListener(this);
		
		TextView titleText = (TextView)getLayout().findViewById(R.id.title);
		titleText.setTypeface(super.getTypefaceBold());
		
		TextView contentText = (TextView)getLayout().findViewById(R.id.contentText);
		
		ImageView animalImageView = (ImageView)getLayout().findViewById(R.id.iconImage);
		
		ImageView overlayIcon = (ImageView)getLayout().findViewById(R.id.overlayIcon);
		// Raised above its siblings so the icon draws over the animal image.
		overlayIcon.bringToFront();
		
		if(getData() != null)
		{
			try {
				
				// getString throws for a missing key, so any absent field ends the whole block
				// silently and leaves the remaining views as they were inflated.
				JSONObject animalData = AnimalManager.sharedInstance().getAnimalForId(getData().getString("animal"));
				
				titleText.setText(getData().getString("title"));
				contentText.setText(getData().getString("text"));
				
				// Runs only when the entry's "text" is empty. The time is parsed with a literal Z
				// and printed again as 12-hour time, so 14:30:00 becomes "Join us at 02:30 PM" in
				// an English locale. An unparseable time leaves the text empty.
				if(contentText.length()==0)
				{
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
						
						Date time = sdf.parse(getData().getString("time"));
						
						sdf = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
						
						String timeString = sdf.format(time);
						
						contentText.setText(String.format("Join us at %s", timeString));
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				if(animalData != null){
					
					Picasso.get().load(new File(MediaHelpers.pathForMediaFile(animalData.getString("thumbnailImage")))).into(animalImageView);
					overlayIcon.setVisibility(View.VISIBLE);
				} 
				
				
			} catch (JSONException e) {
			}

		}
		
	}

	@Override
	public void onClick(View v) {
		MasterActivity.getInstance().loadTalkTimes();
	}

	
	
	
}
