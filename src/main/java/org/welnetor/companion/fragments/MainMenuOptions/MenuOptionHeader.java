/*
 * Inflates a section header row for the main menu and sets its label to the given title once.
 * refresh does nothing, and the view is exposed through getLayout.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welnetor.companion.R;

public class MenuOptionHeader {

	private Context mContext;
	private RelativeLayout mLayout;
	private String mTitle;
	
	public MenuOptionHeader(Context context, String title) {
		mContext = context;
		mTitle = title;
		
		mLayout = (RelativeLayout)View.inflate(mContext, R.layout.main_menu_option_header, null);
		TextView titleText = (TextView)mLayout.findViewById(R.id.headerLabel);
		titleText.setText(title);
	}
	
	public void refresh() {
	}
	
	public RelativeLayout getLayout() {
		return mLayout;
	}

}
