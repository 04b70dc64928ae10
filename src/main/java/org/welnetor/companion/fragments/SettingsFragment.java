/*
 * Settings screen with two notification switches, the reminders list, an about section and links
 * to the credits and privacy pages. The switch states are read from default shared preferences in
 * onCreateView, defaulting to on, and written back in onPause. RemindersAdapter supplies the
 * reminder rows, which onCreateView inflates once into the settings container. dataChanged later
 * only toggles the no-reminders placeholder. onResume marks Settings as the selected item in the
 * navigation drawer.
 */
package org.welnetor.companion.fragments;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.welnetor.companion.App;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.adapters.RemindersAdapter;
import org.welnetor.companion.fragments.NavigationDrawerFragment.MENU_OPTIONS;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;
import org.welnetor.companion.services.UiUtils;

public class SettingsFragment extends BaseFragment implements SendScreenAnalyticsInterface
{
	/**
	 * Built in onCreateView with this fragment passed in. dataChanged treats null as "view not
	 * created yet".
	 */
	private RemindersAdapter mRemindersAdapter;
	private LinearLayout mReminderTextHolder;
	private TextView mRemindersTextView;
	private Switch mSpecialExhibitsSwitch;
	private Switch mLatestNewsSwitch;
	SettingsFragment self;
	/**
	 * Preference keys used both when onCreateView reads the switch states and when onPause saves
	 * them.
	 */
	public static String SPECIAL_EXHIBITS_NOTIFICATION_SWITCH = "SPECIAL_EXHIBITS_NOTIFICATION_SWITCH";
	public static String LATEST_NEWS_NOTIFICATION_SWITCH = "LATEST_NEWS_NOTIFICATION_SWITCH";


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		trackScreenView();
		self = this;
	}

	@Override
	public void trackScreenView()
	{
		Tracker tracker = App.getTracker();
		tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Screen")
						.setAction("view")
						.setLabel("Settings Screen")
						.build()
		);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final Typeface regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/chesterzooreg.ttf");

		Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/welnetor-bold.ttf");

		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		TextView aboutTheAppLabel = (TextView) rootView.findViewById(R.id.aboutAppTextView);
		mRemindersTextView = (TextView) rootView.findViewById(R.id.reminderstextview);
		TextView remindersNotSetTextView = (TextView) rootView.findViewById(R.id.remindersNotSetTextView);
		Button privacyPolicyButton = (Button) rootView.findViewById(R.id.appPrivacyButton);
		TextView creditsLabel = (TextView) rootView.findViewById(R.id.computerloveText);
		mReminderTextHolder = (LinearLayout) rootView.findViewById(R.id.remindersHolder);
		LinearLayout settingsContainer = (LinearLayout) rootView.findViewById(R.id.settingsContainer);
		mSpecialExhibitsSwitch = (Switch) rootView.findViewById(R.id.specialExhibitsSwitch);
		mLatestNewsSwitch = (Switch) rootView.findViewById(R.id.latestNewsSwitch);
		// Default shared preferences are one file per app, so this is the same store that onPause
		// writes to through its own context.
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(MasterActivity.getInstance());

		// Defaulting to true means a switch that has never been saved shows as on.
		boolean isSpecialExhibitsChecked = sp.getBoolean(SPECIAL_EXHIBITS_NOTIFICATION_SWITCH, true);
		boolean isLatestNewsChecked = sp.getBoolean(LATEST_NEWS_NOTIFICATION_SWITCH, true);

		mSpecialExhibitsSwitch.setChecked(isSpecialExhibitsChecked);
		mLatestNewsSwitch.setChecked(isLatestNewsChecked);

		TextView notificationPreferencesHeader = (TextView) rootView.findViewById(R.id.pushNotificationsHeader);
		TextView specialExhibitsTextView = (TextView) rootView.findViewById(R.id.specialExhibitsTextView);
		TextView latestNewsTextView = (TextView) rootView.findViewById(R.id.latestNewsTextView);

		notificationPreferencesHeader.setTypeface(boldTypeface);
		specialExhibitsTextView.setTypeface(boldTypeface);
		latestNewsTextView.setTypeface(boldTypeface);

		aboutTheAppLabel.setTypeface(boldTypeface);
		privacyPolicyButton.setTypeface(regularTypeface);
		mRemindersTextView.setTypeface(boldTypeface);

		remindersNotSetTextView.setText(Html.fromHtml(getString(R.string.reminder_not_set)));

		mRemindersAdapter = new RemindersAdapter(getActivity(), this);

		if (mRemindersAdapter.getCount() > 0)
		{
			mReminderTextHolder.setVisibility(View.GONE);
			// Each row is inserted at index 1, just after the container's first child, so later
			// rows land above earlier ones. For reminders 0, 1 and 2, the final order after that
			// child is 2, 1, 0.
			for (int i = 0; i < mRemindersAdapter.getCount(); i++)
			{
				// No recycled view is passed, so each call produces a fresh row view.
				View tempView = mRemindersAdapter.getView(i, null, settingsContainer);

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tempView.getLayoutParams();

				// A row with no layout params gets full width and wrapped height. Otherwise the
				// existing params are cast to LinearLayout's type and reused.
				if (layoutParams == null)
				{
					layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// Gives each row 20dp side margins and an 8dp bottom gap, converted to pixels for
				// the device density.
				layoutParams.setMargins(UiUtils.dpToPixel(getActivity(), 20), 0, UiUtils.dpToPixel(getActivity(), 20), UiUtils.dpToPixel(getActivity(), 8));

				tempView.setLayoutParams(layoutParams);

				settingsContainer.addView(tempView, 1);
			}
		} else
		{
			// With no reminders, the "not set" holder is shown instead of rows.
			mReminderTextHolder.setVisibility(View.VISIBLE);
		}

		creditsLabel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_VIEW with the browsable category opens the page in whatever app handles
				// web links. The privacy button below works the same way.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setData(Uri.parse("http://www.app-studio.example"));
				getActivity().startActivity(i);

			}
		});
		privacyPolicyButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setData(Uri.parse("http://www.wildlife-park.example/footer/privacy-policy"));
				getActivity().startActivity(i);

			}
		});

		return rootView;
	}

	/**
	 * Called after the reminders change. Returns early if onCreateView has not yet built the
	 * adapter. Otherwise it only shows or hides the placeholder and does not add or remove the
	 * rows inserted in onCreateView.
	 */
	public void dataChanged()
	{
		if (mRemindersAdapter == null)
		{
			return;
		}

		if (mRemindersAdapter.getCount() > 0)
		{
			// Reminders remain, so the placeholder is hidden at once, with no animation.
			mReminderTextHolder.setVisibility(View.GONE);
		} else
		{
			// When no reminders remain, the placeholder fades in from alpha 0, set before the
			// animation takes its start value; onAnimationStart shows the holder.
			mRemindersTextView.setAlpha(0);
			mRemindersTextView.animate()
					.alpha(1)
					.setListener(new AnimatorListener()
					{
						@Override
						public void onAnimationStart(Animator animation)
						{
							mRemindersTextView.setAlpha(0);
							mReminderTextHolder.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animator animation)
						{

						}

						@Override
						public void onAnimationEnd(Animator animation)
						{

						}

						@Override
						public void onAnimationCancel(Animator animation)
						{

						}
					});
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Re-selects Settings in the drawer each time the screen returns to the foreground,
		// keeping the highlight in step with the shown fragment.
		MasterActivity.getInstance().getNavigationDrawerFragment().selectItem(MENU_OPTIONS.SETTINGS
				.getValue());
	}

	@Override
	public void onPause()
	{
		super.onPause();

		Context context = MasterActivity.getInstance();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Toggles are saved only here, so a change persists once the fragment pauses. apply writes
		// to disk in the background.
		editor.putBoolean(SPECIAL_EXHIBITS_NOTIFICATION_SWITCH, mSpecialExhibitsSwitch.isChecked());
		editor.putBoolean(LATEST_NEWS_NOTIFICATION_SWITCH, mLatestNewsSwitch.isChecked());
		editor.apply();

	}
}//end SettingsFragment
