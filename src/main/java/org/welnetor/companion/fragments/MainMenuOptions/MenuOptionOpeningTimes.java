/*
 * Builds the opening-times tile on the main menu, filling its label with the opening hours for
 * today and opening the talk times screen when tapped. Today is fixed at noon and compared with
 * each open/close window in the "openingtimes" content collection. The first window that contains
 * that moment supplies the "openTime" and "closeTime" strings. Whole-hour times are shortened
 * before display. If no window matches, or the JSON or a date fails to parse, the label keeps
 * whatever text the layout gives it.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuOptionOpeningTimes extends MenuOptionBase implements View.OnClickListener
{
    public MenuOptionOpeningTimes(Context context, JSONObject moduleJson)
    {
        super(context, moduleJson);

        super.setLayoutWithId(R.layout.main_menu_option_opening_times);

        TextView timesLabel = getLayout().findViewById(R.id.timesLabel);
        timesLabel.setTypeface(getTypefaceBold());

        // Only the day part is kept so that a fixed time of day can be attached next.
        String dateString = new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(new Date());

        SimpleDateFormat fullDateFormatter = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault());
        Date currentDateTime = new Date();
        // Fixing the moment at noon means the check depends only on the day, not on when the tile
        // is built; if the parse fails, the current moment is used instead.
        try {
            currentDateTime = fullDateFormatter.parse(dateString + " 12:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            JSONObject openingTimes = ContentManager.sharedInstance().getContentForKey("openingtimes");
            // The 'Z' is matched as literal text, so timestamps are read in the device's default
            // time zone.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

            JSONArray collections = openingTimes.getJSONArray("collection");
            for (int i = 0; i < collections.length(); i++)
            {
                JSONObject currentOpeningTimes = collections.getJSONObject(i);

                Date openDate = dateFormatter.parse(currentOpeningTimes.getString("openDateTime"));
                Date closeDate = dateFormatter.parse(currentOpeningTimes.getString("closeDateTime"));
                // Both comparisons are strict, so a window that opens or closes exactly at noon
                // does not match; the break below means the earliest matching entry in the array
                // wins.
                if (currentDateTime.after(openDate) && currentDateTime.before(closeDate))
                {
                    String openString = currentOpeningTimes.getString("openTime");
                    String closeString = currentOpeningTimes.getString("closeTime");

                    // Drops the minutes only on whole hours, e.g. "9:00AM" becomes "9AM" while
                    // "9:30AM" is left unchanged; only AM opening and PM closing times are
                    // shortened.
                    if (openString.endsWith("00AM"))
                        openString = openString.substring(0, openString.indexOf(":")) + "AM";

                    if (closeString.endsWith("00PM"))
                        closeString = closeString.substring(0, closeString.indexOf(":")) + "PM";

                    timesLabel.setText(openString + " - " + closeString);
                    break;
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

        getLayout().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        MasterActivity.getInstance().loadTalkTimes();
    }
}
