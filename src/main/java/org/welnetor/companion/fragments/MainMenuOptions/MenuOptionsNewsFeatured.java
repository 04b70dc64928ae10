/*
 * Shows a featured news item as a larger main-menu tile. It prefers the item's "headerImage" and
 * falls back to "thumbnailImage", and opens the news item when tapped.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.view.View;

import org.welnetor.companion.R;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuOptionsNewsFeatured extends MenuOptionBase implements View.OnClickListener
{
    public MenuOptionsNewsFeatured(Context context, JSONObject moduleJson) {
        super(context, moduleJson);

        super.setLayoutWithId(R.layout.main_menu_option_news_featured);

        try {
            super.bindNewsView();
            String imagePath = MediaHelpers.urlForNewsMediaFile(moduleJson.getString("headerImage"));
            super.setImage(imagePath);
        } catch (JSONException nie) {
            try {
                super.bindNewsView();
                String imagePath = MediaHelpers.urlForNewsMediaFile(moduleJson.getString("thumbnailImage"));
                super.setImage(imagePath);
            } catch (JSONException tie) {
                tie.printStackTrace();
            }
        }

        getLayout().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.openNews();
    }
}
