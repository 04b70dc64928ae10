/*
 * Places two menu options side by side in one inflated LinearLayout, giving each the same weight
 * and a small inner margin. Either item may be null, in which case only the other is added;
 * refresh does nothing.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.welnetor.companion.R;
import org.welnetor.companion.services.UiUtils;

public class MenuOption2Split {

	private Context mContext;
	private LinearLayout mBaseLayout;
	private MenuOptionBase mLeftItem;
	private MenuOptionBase mRightItem;
	
	public MenuOption2Split(Context context, MenuOptionBase itemLeft, MenuOptionBase itemRight) {
		mContext = context;
		mLeftItem = itemLeft;
		mRightItem = itemRight;
		
		mBaseLayout = (LinearLayout)View.inflate(mContext, R.layout.main_menu_option_2_split, null);
		
		// getLayoutParams is read only after addView, because the item's view was inflated without
		// a parent and gets LinearLayout params only when this layout supplies its defaults. The
		// 4dp margins on the inner sides leave an 8dp gap between the two items.
		if(mLeftItem != null) {
		    mBaseLayout.addView(mLeftItem.getLayout());
		    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mLeftItem.getLayout().getLayoutParams();
		    params.weight = .5f;
		    params.setMargins(0, 0, UiUtils.dpToPixel(mContext, 4), 0);
		    mLeftItem.getLayout().setLayoutParams(params);
		}

		if(mRightItem != null) {
		    mBaseLayout.addView(mRightItem.getLayout());
		    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mRightItem.getLayout().getLayoutParams();
		    params.weight = .5f;
		    params.setMargins(UiUtils.dpToPixel(mContext, 4), 0, 0, 0);
		    mRightItem.getLayout().setLayoutParams(params);
		}
	}
	
	public void refresh() {
	}
	
	public LinearLayout getLayout() {
		return mBaseLayout;
	}
}
