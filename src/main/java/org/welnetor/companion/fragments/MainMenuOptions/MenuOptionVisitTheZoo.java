/*
 * Shows the visit-the-zoo tile on the main menu, with its title in the fun typeface, and opens the
 * visitor information screen when the tile is tapped.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.json.JSONObject;

public class MenuOptionVisitTheZoo extends MenuOptionBase implements View.OnClickListener
{
    public MenuOptionVisitTheZoo(Context context, JSONObject moduleJson)
    {
        super(context, moduleJson);

        super.setLayoutWithId(R.layout.main_menu_option_visit_zoo);

        TextView titleView = getLayout().findViewById(R.id.title);
        titleView.setTypeface(super.getTypefaceFun());

        // The whole tile layout is the tap target, not just the title.
        getLayout().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        MasterActivity.getInstance().loadVisitorInformation();
    }
}
