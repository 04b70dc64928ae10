/*
 * Builds the check-in card. It shows a checked-in banner when the check-in achievement is already
 * complete; otherwise a tap starts a link share through SocialManager using the given fragment and
 * callback manager. A successful share hides the busy indicator and completes the achievement,
 * after which taps do nothing.
 */
package org.welnetor.companion.fragments.MainMenuOptions;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import org.welnetor.companion.Managers.AchievementsManager;
import org.welnetor.companion.Managers.SocialManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.services.ResourceHelper;
import org.json.JSONObject;

public class MenuOptionFacebook extends MenuOptionBase implements View.OnClickListener {

	/**
	 * The fragment and CallbackManager are kept only to be passed to SocialManager's share call.
	 */
	private final Fragment mFragment;
	private final Context mContext;
	private CallbackManager callbackManager;
	private boolean mIsCheckedIn;
	private Toast mToast;

	public MenuOptionFacebook(Fragment fragment, Context context, CallbackManager callbackManager, JSONObject data) {
		super(context, data);
		mFragment = fragment;
		mContext = context;
		this.callbackManager = callbackManager;

		super.setLayoutWithId(R.layout.main_menu_option_facebook);

		// The banner is chosen only here, so an achievement completed by a tap shows as checked in
		// only after the card is rebuilt.
		if(AchievementsManager.sharedInstance().isAchievementComplete(AchievementsManager.CHECK_IN_ACHIEVEMENT)) {
			((ImageView)getLayout().findViewById(R.id.checkInImage)).setImageDrawable(context.getResources().getDrawable(R.drawable.facebook_banner_checked_in));
		}
		
		getLayout().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(!AchievementsManager.sharedInstance().isAchievementComplete(AchievementsManager.CHECK_IN_ACHIEVEMENT)) {
			SocialManager.getInstance().shareLinkContent(mFragment, callbackManager, new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							MasterActivity.getInstance().showBusy(false);
							AchievementsManager.sharedInstance().completeAchievement(AchievementsManager.CHECK_IN_ACHIEVEMENT);
						}

						// A cancelled share changes nothing, so the next tap offers the share
						// again.
						@Override
						public void onCancel() {

						}

						@Override
						public void onError(FacebookException error) {
							SocialManager.getInstance().facebookErrorHandler();
						}
					},
					ResourceHelper.getString(R.string.welneTorFacebookPage),
					ResourceHelper.getString(R.string.welneTorCheckInTitle),
					"",
					ResourceHelper.getString(R.string.welneTorPlaceId)
			);
		}
	}
}
