/*
 * Lists today's talks that have a reminder set; each row shows the title, the time and a delete
 * icon. setData filters TalkTimesAlertManager's notifications for today, keeping those whose alert
 * is set under today's dd/MM/yy key, then tells the SettingsFragment. Tapping the icon removes the
 * notification under the same date key and records an analytics event. The row then slides off to
 * the left, and when the slide ends the data is reloaded and the list redrawn.
 */
package org.welnetor.companion.adapters;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.welnetor.companion.Managers.TalkTimesAlertManager;
import org.welnetor.companion.R;
import org.welnetor.companion.fragments.SettingsFragment;
import org.welnetor.companion.services.AnalyticsEventTracker;
import org.welnetor.companion.services.UiUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindersAdapter extends BaseAdapter
{
	
	private final Context mContext;
	private SettingsFragment mSettingsFragment;
	
	private ArrayList<JSONObject> mTalkTimesListItems;
	
	abstract static class TalkTimesViewHolder
	{
		TextView title;
		TextView timeLabel;
	}
	
	private static class TalkTimesItemViewHolder extends TalkTimesViewHolder
	{
		ImageView notificationIcon;
	}

	public RemindersAdapter(Context context, SettingsFragment settingsFragment)
	{
		super();
	    mContext = context;
	    mSettingsFragment = settingsFragment;
	    // setData calls mSettingsFragment.dataChanged, so the fragment must be non-null when the
	    // adapter is constructed.
	    setData();
	}
	
	private void setData()
	{
		
		mTalkTimesListItems = new ArrayList<>();
		
		ArrayList<JSONObject> allTimes = TalkTimesAlertManager.sharedInstance().getAllNotificationsForToday();
		
		// The date key uses dd/MM/yy in the default locale, such as "05/03/24"; the remove step
		// below builds the same key.
		String todayIs = new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(new Date());
		
		for (JSONObject talk : allTimes)
		{
			try
			{
				// A talk with no "id" throws, is logged, and is left out of the list.
				if (TalkTimesAlertManager.sharedInstance().isAlertSet(talk.getString("id"), todayIs))
				{
					mTalkTimesListItems.add(talk);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		// The host fragment is told after every reload, including the one that follows a deletion.
		mSettingsFragment.dataChanged();
	}

	public int getCount()
	{
		return mTalkTimesListItems.size();
	}

	public Object getItem(int position)
	{
		return mTalkTimesListItems.get(position);
	}

	public long getItemId(int position)
	{
		// The position is used as the id, so ids change whenever a reload drops an item.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Inflate a new row for every position
		final View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.timetable_list_item, null);
		// The holder is stored as the view's tag, but each row is inflated fresh, so it is never
		// read back.
		final TalkTimesViewHolder holder = new TalkTimesItemViewHolder();
		
		holder.title = (TextView) view.findViewById(R.id.ttTitle);
		((TalkTimesItemViewHolder)holder).notificationIcon = (ImageView) view.findViewById(R.id.ttNotificationIcon);
		holder.timeLabel = (TextView) view.findViewById(R.id.ttTimeLabel);

		// Both fonts are loaded from assets for every row.
		Typeface boldTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/welnetor-bold.ttf");
		Typeface regularTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/chesterzooreg.ttf");
		
		holder.title.setTypeface(regularTypeface);
		holder.timeLabel.setTypeface(boldTypeface);

		view.setTag(holder);
		
		((TalkTimesItemViewHolder)holder).notificationIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.delete_icon));
		
		// Bind the data with the holder
		final JSONObject item = (JSONObject) getItem(position);
		try
		{
			
			holder.title.setText(item.getString("title"));
			
			// The "Z" is matched as literal text, so times are read in the device's default time
			// zone.
			SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
			SimpleDateFormat talkTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
			final SimpleDateFormat removeDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
			
			Date ttDate = iso8601Format.parse(item.getString("time"));
			String ttString = talkTimeFormat.format(ttDate);
			// A leading zero is dropped, so "09:30 AM" is shown as "9:30 AM".
			if (ttString.startsWith("0"))
			{
				ttString = ttString.substring(1);
			}
			holder.timeLabel.setText(ttString.toUpperCase());
			
			((TalkTimesItemViewHolder)holder).notificationIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					try
					{
						// The reminder is removed using its id and today's dd/MM/yy key, the same
						// key setData checks.
						TalkTimesAlertManager.sharedInstance().removeNotification(item.getString("id"), removeDateFormat.format(new Date()));
						AnalyticsEventTracker.getInstance().trackEvent("Unset Reminder", "Tapped", item.getString("title"));
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					
					// The row moves left by its own width plus 20dp so it is fully off screen
					// before it is hidden.
					view.animate().translationX(-(view.getWidth() + UiUtils.dpToPixel(mContext, 20.0f))).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// After the slide the row is hidden and the list is rebuilt from the
							// manager, so the removed talk no longer appears when the list is
							// redrawn.
							view.setVisibility(View.GONE);
							setData();
							notifyDataSetChanged();
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
							
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
							
						}

						@Override
						public void onAnimationStart(Animator arg0) {
							
						}
					});
				}
			});
			
			
		} catch (JSONException | ParseException e)
		{
			// On bad JSON or an unparsable time, the row is still returned with whichever fields
			// had already been set.
			e.printStackTrace();
		}

		return view;
	}
}
