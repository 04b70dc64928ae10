/*
 * Builds the main-menu card for the animal collection. It reads the total and collected counts
 * from AnimalManager once, when the card is built, shows them as "collected/total" and picks a
 * message from the counts. Tapping the card asks MasterActivity to open the collection.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.json.JSONObject;

public class MenuOptionAnimalCollection extends MenuOptionBase implements View.OnClickListener {

	
	public MenuOptionAnimalCollection(Context context, JSONObject data) {
		super(context, data);
		super.setLayoutWithId(R.layout.main_menu_option_animal_collection);
		
		int totalAnimalCount = AnimalManager.sharedInstance().getNumberOfAnimals();
		int collectedAnimalCount = AnimalManager.sharedInstance().getNumberOfCollectedAnimals();
		
		//
		// Set the count text label
		//
		
		TextView countTitleText = (TextView)getLayout().findViewById(R.id.collectedLabel);
		countTitleText.setTypeface(super.getTypefaceBold());
		// The count is turned into a String first, because setText with a bare int would be read
		// as a resource id.
		countTitleText.setText(""+collectedAnimalCount);
		
		TextView countText = (TextView)getLayout().findViewById(R.id.totalLabel);
		countText.setTypeface(super.getTypeface());
		countText.setText("/"+totalAnimalCount);
		
		//
		// Set the explanation text
		//
		
		TextView contentText = (TextView)getLayout().findViewById(R.id.contentText);

		// Example: 0 collected shows the invitation, even when the total is also 0. 1 of 10 shows
		// "You've found 1 animal so far!", and 3 of 10 says "3 animals". Any count that reaches or
		// passes the total shows the completion text.
		if(collectedAnimalCount == 0)
		{
			contentText.setText("Find our animals at the zoo and earn achievements!");
		}
		else if(collectedAnimalCount < totalAnimalCount)
		{
			contentText.setText("You've found "+collectedAnimalCount+(collectedAnimalCount==1?" animal":" animals")+" so far!");
		}
		else
		{
			contentText.setText("Well done, you've completed your animal collection!");
		}
		
		getLayout().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		MasterActivity.getInstance().loadAnimalCollection();		
	}

}
