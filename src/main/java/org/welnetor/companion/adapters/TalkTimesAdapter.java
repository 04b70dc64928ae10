/*
 * Lists the talks for one chosen day, placed between an opening row and a closing row.
 * setSelectedDay turns a dd/MM/yy date into an English short weekday and copies that day's talks
 * from the "timedevents" content. It then builds the header once, so a day with no opening window
 * can empty the list. getView puts the header at position 0, the talks at 1 up to the list size,
 * and the footer last. Header and footer look up the "openingtimes" window that contains noon of
 * the date; talk rows show a title, a formatted time and an alert icon from TalkTimesAlertManager.
 */
package org.welnetor.companion.adapters;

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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.Managers.TalkTimesAlertManager;
import org.welnetor.companion.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class for TalkTimes Adapter
 */
public class TalkTimesAdapter extends BaseAdapter {

    /**
     * Talks of the selected day, in content order; rebuilt on each setSelectedDay call, and
     * emptied by the header row when no opening window covers the date.
     */
    private ArrayList<JSONObject> mTalkTimesListItems;

    /**
     * Short English weekday name of mDate, matched against "dayOfWeekName" in the content.
     */
    private String mDay;
    /**
     * Selected date in dd/MM/yy form, as passed to setSelectedDay; it also builds the noon
     * timestamp in getView and keys the alert lookup.
     */
    private String mDate;
    /**
     * Used to inflate rows and to load the font assets.
     */
    private final Context mContext;

    /**
     * Constructor
     * @param context
     */
    public TalkTimesAdapter(Context context) {

        this.mContext = context;

        mTalkTimesListItems = new ArrayList<JSONObject>();

    }

    /**
     * Set the day selected
     * @param day
     */
    public void setSelectedDay(String day) {

        try {
            // mDate is stored before parsing, so it changes even when the text does not parse.
            mDate = day;
            // For example, a date falling on a Monday gives "Mon". If parsing fails, mDay keeps its
            // previous value.
            SimpleDateFormat sdfIn = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            Date date = sdfIn.parse(mDate);
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
            mDay = dayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A fresh list is built on each call, so talks from a previously selected day never carry
        // over.
        mTalkTimesListItems = new ArrayList<>();
        JSONArray timedEventsArray;

        try {
            // Only the first collection entry whose weekday name matches, ignoring case, supplies
            // talks; the break stops the search there. If no entry matches, the list stays empty
            // and only the header and footer are counted.
            JSONObject timedEventsObject = ContentManager.sharedInstance().getContentForKey("timedevents");

            timedEventsArray = timedEventsObject.getJSONArray("collection");
            for (int i = 0; i < timedEventsArray.length(); i++) {

                JSONObject collectionObject = timedEventsArray.getJSONObject(i);
                String dayOfWeek = collectionObject.getString("dayOfWeekName");

                if (dayOfWeek.toLowerCase().equals(mDay.toLowerCase())) {
                    JSONArray times = collectionObject.getJSONArray("collection");
                    for (int j = 0; j < times.length(); j++) {
                        JSONObject time  = times.getJSONObject(j);
                        mTalkTimesListItems.add(time);
                    }
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The header row empties the talks of a day with no opening window; it is worked out
        // here, so the count is settled before the list lays out its rows.
        getView(0, null, null);
        // The list then redraws with the count already settled.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return mTalkTimesListItems.size() + 2; // As to allow for header and footer
    }

    @Override
    public Object getItem(int position) {

        return mTalkTimesListItems.get(position - 1); // - 1 here for header
    }

    /**
     * Get the view for a particular row
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Typed as the shared base so the header, footer and talk branches can all set titleView
        // and timeLabel; the alert icon is reached by casting to the talk holder.
        final TalkTimesViewHolder holder;

        // We make opening and closing custom rows
        if (position > 0 && position < getCount() - 1) { // Less 1 here for footer



            // convertView is not reused: each call inflates a fresh talk row here, or an
            // opening-style row in the else branch for positions 0 and getCount() - 1.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.timetable_list_item, null);

            holder = new TalkTimesItemViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.ttTitle);
            ((TalkTimesItemViewHolder)holder).notificationIcon = (ImageView)convertView.findViewById(R.id.ttNotificationIcon);
            holder.timeLabel = (TextView)convertView.findViewById(R.id.ttTimeLabel);

            // Apply custom font
            Typeface type = Typeface.createFromAsset(mContext.getAssets(),"fonts/welnetor-bold.ttf");
            Typeface regular = Typeface.createFromAsset(mContext.getAssets(),"fonts/chesterzooreg.ttf");
            holder.titleView.setTypeface(regular);
            holder.timeLabel.setTypeface(type);

            convertView.setTag(holder);

        } else {

            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.timetable_opening_list_item, null);

            holder = new TalkTimesOpeningItemViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.ttTitle);
            holder.timeLabel = (TextView)convertView.findViewById(R.id.ttTimeLabel);

            // Apply custom font
            Typeface type = Typeface.createFromAsset(mContext.getAssets(),"fonts/welnetor-bold.ttf");
            Typeface regular = Typeface.createFromAsset(mContext.getAssets(),"fonts/chesterzooreg.ttf");
            holder.titleView.setTypeface(regular);
            holder.timeLabel.setTypeface(type);

            convertView.setTag(holder);

        }

        // The selected date at 12:00:00 stands for the whole day when matching opening windows.
        // For example, mDate "14/08/24" gives 14 August 2024 at noon; if the text does not parse,
        // now keeps the current moment.
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault());
        Date now = new Date();
        try {
            now = timeFormat.parse(mDate + " 12:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Header row: shows the opening time of the window that covers noon, or swaps itself for a
        // closed row or a coming-soon row.
        if (position == 0) {

            holder.titleView.setText("WE'RE OPEN");

            // Apply Italic font
            Typeface type = Typeface.createFromAsset(mContext.getAssets(),"fonts/welnetor-italic.ttf");
            holder.titleView.setTypeface(type);

            JSONObject timesObject;

            try {
                timesObject = ContentManager.sharedInstance().getContentForKey("openingtimes");

                // The 'Z' is matched as literal text and no zone is set, so these times are read
                // in the device's default time zone, as now is.
                SimpleDateFormat sdfJson = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

                JSONArray openArray = timesObject.getJSONArray("collection");
                for (int i = 0; i < openArray.length(); i++) {

                    JSONObject dayObj = openArray.getJSONObject(i);
                    Date openDate = sdfJson.parse(dayObj.getString("openDateTime"));
                    Date closeDate = sdfJson.parse(dayObj.getString("closeDateTime"));

                    // A window matches only if noon lies strictly between its open and close
                    // times; the first matching window wins.
                    if (now.after(openDate) && now.before(closeDate)) {
                        holder.timeLabel.setText(dayObj.getString("openTime"));
                        break;
                    } else {
                        // Reached only when the last window also fails, so an empty collection
                        // leaves the header and the list unchanged.
                        if (i == openArray.length() - 1) {
                            // No opening times for this day: clear the list and show a closed or coming soon row
                            mTalkTimesListItems.clear();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(now);
                            int month = cal.get(Calendar.MONTH);
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Calendar months count from zero, so 11 is December; the 25th and
                            // 26th show the closed row, and any other uncovered day shows the
                            // coming-soon row.
                            if (month == 11 && (day == 25 || day == 26)){
                                convertView = inflater.inflate(R.layout.timetable_closed_list_item, null);
                            } else{
                                convertView = inflater.inflate(R.layout.timetable_schedule_coming_soon_list_item, null);
                            }
                            // The holder now points at the title of the replacement row, which
                            // takes the italic face loaded above.
                            holder.titleView = (TextView)convertView.findViewById(R.id.ttTitle);
                            holder.titleView.setTypeface(type);

                            // After the list is cleared, getCount becomes 2, so only the header
                            // and footer are drawn.
                            convertView.setTag(holder);

                            // Ask to relayout
                            notifyDataSetChanged();

                            break;
                        }
                    }
                }
            } catch (JSONException|ParseException e) {
                e.printStackTrace();
            }

        } else if (position == getCount() - 1) {

            holder.titleView.setText("WE'RE CLOSING");

            // Apply Italic font
            Typeface type = Typeface.createFromAsset(mContext.getAssets(),"fonts/welnetor-italic.ttf");
            holder.titleView.setTypeface(type);

            JSONObject timesObject;

            try {
                timesObject = ContentManager.sharedInstance().getContentForKey("openingtimes");

                SimpleDateFormat sdfJson = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

                JSONArray openArray = timesObject.getJSONArray("collection");
                for (int i = 0; i < openArray.length(); i++) {

                    JSONObject dayObj = openArray.getJSONObject(i);
                    Date openDate = sdfJson.parse(dayObj.getString("openDateTime"));
                    Date closeDate = sdfJson.parse(dayObj.getString("closeDateTime"));

                    // Same noon test as the header; the matching window's closeTime fills the
                    // footer.
                    if (now.after(openDate) && now.before(closeDate)) {
                        holder.timeLabel.setText(dayObj.getString("closeTime"));
                        break;
                    } else {
                        if (i == openArray.length() - 1){
                            // With no covering window, the footer stays in the count but its row
                            // is hidden.
                            convertView.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (JSONException|ParseException e) {
                e.printStackTrace();
            }

        } else {

            // Position p maps to list index p - 1 through getItem, so the first talk is at
            // position 1.
            JSONObject talkObj = (JSONObject)getItem(position);
            try {

                // Apply custom font
                Typeface type = Typeface.createFromAsset(mContext.getAssets(),"fonts/chesterzooreg.ttf");
                holder.titleView.setTypeface(type);
                holder.titleView.setText(talkObj.getString("title"));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

                SimpleDateFormat hoursFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                // The time is shown on a 12-hour clock, a leading zero is dropped and the text is
                // upper-cased. For example, "2024-08-14T09:30:00Z" formats as "09:30 AM" in an
                // English locale and is shown as "9:30 AM".
                String timeText = hoursFormat.format(sdf.parse(talkObj.getString("time")));
                if (timeText.startsWith("0")) {
                    timeText = timeText.substring(1);
                }
                holder.timeLabel.setText(timeText.toUpperCase());

                // The bell shows only when an alert is recorded for this talk's id on the selected
                // date.
                if (TalkTimesAlertManager.sharedInstance().isAlertSet(talkObj.getString("id"), mDate)) {
                    ((TalkTimesItemViewHolder) holder).notificationIcon.setVisibility(View.VISIBLE);
                } else {
                    ((TalkTimesItemViewHolder) holder).notificationIcon.setVisibility(View.GONE);

                }

            } catch (JSONException|ParseException e) {
                e.printStackTrace();
            }

        }

        return convertView;
    }

    /**
     * Id for results
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // Ids are row positions with the header counted, so a talk's id is its list index plus
        // one.
        return position;
    }

    /**
     * ViewHolder for the opening and closing rows
     */
    private static class TalkTimesOpeningItemViewHolder extends TalkTimesViewHolder {

    }

    /**
     * ItemViewHolder class
     */
    private static class TalkTimesItemViewHolder extends TalkTimesViewHolder {
        /**
         * Only talk rows carry an alert icon; header and footer holders have none.
         */
        ImageView notificationIcon;
    }

    /**
     * Abstract ViewHolder class
     */
    abstract static class TalkTimesViewHolder {
        /**
         * The talk's title, or the header or footer caption.
         */
        TextView titleView;
        /**
         * The talk's time, or the opening or closing time.
         */
        TextView timeLabel;
    }
}
