/*
 * Builds the map card, which inflates its layout when built and asks MasterActivity to load the
 * map whenever the card is tapped.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.view.View;

import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.json.JSONObject;

public class MenuOptionMap extends MenuOptionBase implements View.OnClickListener {

    public MenuOptionMap(Context context, JSONObject data) {
        super(context, data);
        
        super.setLayoutWithId(R.layout.main_menu_option_map);
        
        getLayout().setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
	     MasterActivity.getInstance().loadMap();
	}

}
