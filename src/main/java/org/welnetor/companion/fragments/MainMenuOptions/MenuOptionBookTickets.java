/*
 * Builds the book-tickets card. When tapped, it opens the data's "link" URL in a browser-capable
 * app and then records a "/book-tickets" screen view with the app's analytics tracker.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.welnetor.companion.App;
import org.welnetor.companion.R;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuOptionBookTickets extends MenuOptionBase implements View.OnClickListener {

	public MenuOptionBookTickets(Context context, JSONObject data) {
		super(context, data);
		super.setLayoutWithId(R.layout.main_menu_option_book_tickets);

		TextView titleText = (TextView)getLayout().findViewById(R.id.title);
		titleText.setTypeface(super.getTypefaceBold());
		getLayout().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
	        Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            // A missing "link" key throws here, which skips both the launch and the tracking hit.
            i.setData(Uri.parse(getData().getString("link")));
        	getContext().startActivity(i);

			// Tracking comes after startActivity, so it is sent only once the launch call returns.
			Tracker t = App.getTracker();
			t.setScreenName("/book-tickets");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (JSONException e) {
		}
	}

}
