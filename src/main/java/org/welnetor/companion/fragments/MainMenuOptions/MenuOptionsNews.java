/*
 * Shows a news item as a main-menu tile using the item's "thumbnailImage" as its picture, and
 * opens the news item through the base class when tapped.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.view.View;

import org.welnetor.companion.R;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuOptionsNews extends MenuOptionBase implements View.OnClickListener
{
    public MenuOptionsNews(Context context, JSONObject moduleJson) {
        super(context, moduleJson);

        super.setLayoutWithId(R.layout.main_menu_option_news);

        try
        {
            // News views are bound before the image is set; a missing "thumbnailImage" key skips
            // only the image, so the tile is still tappable.
            super.bindNewsView();
            String imagePath = MediaHelpers.urlForNewsMediaFile(moduleJson.getString("thumbnailImage"));
            super.setImage(imagePath);
        }
        catch (JSONException e)  {
            e.printStackTrace();
        }

        getLayout().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.openNews();
    }
}
