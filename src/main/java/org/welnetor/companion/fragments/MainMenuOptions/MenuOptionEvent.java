/*
 * Inflates the animal-talks card layout for an event entry without filling any of its views or
 * attaching a click handler.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;

import org.welnetor.companion.R;
import org.json.JSONObject;

public class MenuOptionEvent extends MenuOptionBase {
    public MenuOptionEvent(Context context, JSONObject data)
    {
        super(context, data);
        
        super.setLayoutWithId(R.layout.main_menu_option_animal_talks);
    }
}
