/*
 * Shows one day of talk times in a list, starting at today and moving forward by a day offset, and
 * opens a slide-up panel with a talk's details and a reminder toggle. dateChanged turns
 * mCurrentDateOffset into the header texts and the dd/MM/yy key mCurrentDate, which the adapter
 * uses to pick the day and the alert manager uses together with the selected event id. showEvent
 * fills the panel and stores the selected id and title, which reminderSet later reads to add or
 * remove the alert. A local broadcast, received only between onResume and onPause, refreshes the
 * list, and so does each reminder toggle. onCreateView runs dateChanged before onStart can open a
 * panel from an event id argument, so mCurrentDate is already set by then.
 */
package org.welnetor.companion.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.AnimalManager;
import org.welnetor.companion.Managers.TalkTimesAlertManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.AnimalInfoActivity;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.adapters.TalkTimesAdapter;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.welnetor.companion.interfaces.SendScreenAnalyticsInterface;
import org.welnetor.companion.services.AnalyticsEventTracker;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the talk times screen.
 */
public class TalkTimesFragment extends BaseFragment implements AdapterView.OnItemClickListener, SendScreenAnalyticsInterface {
    public static final String TALK_TIMES_INTENT_CALL = "TALK_TIMES_INTENT_CALL";
    private TalkTimesAdapter mTalkTimesAdapter;
    /**
     * Id and title of the event last shown in the panel. showEvent sets them and reminderSet reads
     * them, so they stay null until a panel has opened.
     */
    private String mSelectedReminderId;
    private String mSelectedReminderName;
    private TextView mNextDayTextView;
    private TextView mPrevDayTextView;
    private ImageButton mPrevButton;
    private TextView mDayTextView;
    private TextView mDateTextView;
    private Button reminder;
    /**
     * Days after today being shown, where 0 is today. The previous-day button stops at 0, so the
     * buttons never take it below zero.
     */
    private int mCurrentDateOffset = 0;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private FrameLayout mOverlayLayout;
    private View mView;
    private TextView mInfoAnimalName;
    private TextView mInfoTalkTime;
    private TextView mInfoAnimalDetails;
    private ImageView mInfoBadgeImageView;
    private ImageView mInfoPinImageView;
    private ImageView mAnimalImageView;
    private TextView popBadge;
    private TextView popPin;
    /**
     * Shown day as dd/MM/yy, set by dateChanged. It keys both the adapter's selected day and every
     * reminder alert call.
     */
    private String mCurrentDate = null;


    @Override
    public void onResume() {
        super.onResume();
        // Marks the talk times entry in the navigation drawer each time this screen comes back to
        // the front.
        MasterActivity.getInstance().getNavigationDrawerFragment().selectItem(NavigationDrawerFragment.MENU_OPTIONS.TALK_TIMES.getValue());


        //register a BroadcastReceiver to know when the talk times are updated
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("TALK_TIMES_UPDATED_NOTIFICATION"));

    }

    @Override
    public void onPause() {
        super.onPause();
        //unregister the BroadcastReceiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen-view event is sent once per fragment creation, not on each resume.
        trackScreenView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_timetable, container, false);

        // Removes itself on the first layout pass, so it runs once and has no other effect.
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        };

        mView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mOverlayLayout = (FrameLayout) mView.findViewById(R.id.touchOverlay);
        // The overlay is visible only while the panel is open, so a tap outside the panel closes
        // it.
        mOverlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePanel();
            }
        });


        // Retrieve layout elements
        mDateTextView = (TextView) mView.findViewById(R.id.date);
        mDayTextView = (TextView) mView.findViewById(R.id.datetitle);
        mNextDayTextView = (TextView) mView.findViewById(R.id.nextdaytxt);
        mPrevDayTextView = (TextView) mView.findViewById(R.id.prevdattxt);
        final ImageButton mNextButton = (ImageButton) mView.findViewById(R.id.nextdaybtn);
        mPrevButton = (ImageButton) mView.findViewById(R.id.previousdaybtn);
        final ListView mTalkTimesListView = (ListView) mView.findViewById(R.id.talkTimesListView);

        // Initialise the list view using its adapter
        mTalkTimesAdapter = new TalkTimesAdapter(getActivity());
        mTalkTimesListView.setAdapter(mTalkTimesAdapter);
        // Gives the adapter today's date before the first dateChanged call, in the same dd/MM/yy
        // form that dateChanged passes later.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
        String mSelectedDate = sdf.format(new Date());
        mTalkTimesAdapter.setSelectedDay(mSelectedDate);
        mTalkTimesListView.setOnItemClickListener(this);

        mNextDayTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/chesterzooreg.ttf"));
        mPrevDayTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/chesterzooreg.ttf"));
        mDateTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/welnetor-bold.ttf"));

        reminder = (Button) mView.findViewById(R.id.remindbtn);
        mInfoAnimalName = (TextView) mView.findViewById(R.id.namepop);
        mInfoTalkTime = (TextView) mView.findViewById(R.id.timepop);
        mInfoAnimalDetails = (TextView) mView.findViewById(R.id.infotextpop);
        popBadge = (TextView) mView.findViewById(R.id.badgetextpop);
        popPin = (TextView) mView.findViewById(R.id.pintextpop);
        mInfoBadgeImageView = (ImageView) mView.findViewById(R.id.badgefind);
        mInfoPinImageView = (ImageView) mView.findViewById(R.id.pinfind);
        mAnimalImageView = (ImageView) mView.findViewById(R.id.imagetalk);

        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reminderSet();
            }
        });

        // Bring press events to fore
        RelativeLayout header = (RelativeLayout) mView.findViewById(R.id.headerLayout);
        header.bringToFront();

        // The overlay is raised after the header, so it sits above it and catches taps outside the
        // panel.
        mOverlayLayout.bringToFront();

        mInfoAnimalName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/welnetor-bold.ttf"));
        reminder.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/chesterzooreg.ttf"));
        mInfoTalkTime.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/welnetor-italic.ttf"));

        // Show next day
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit, and each tap moves one day further ahead.
                mCurrentDateOffset++;
                dateChanged();
            }
        });

        // Show the previous day
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is blocked at today, so the offset stays at zero or above.
                if (mCurrentDateOffset > 0) {
                    mCurrentDateOffset--;
                    dateChanged();
                }
            }
        });

        RelativeLayout mainLayout = (RelativeLayout) mView.findViewById(R.id.scrollviewtt);

        // Taps on the main layout also close the panel.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePanel();

            }
        });

        // Show current day
        dateChanged();

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // if required show talk time details
        if (this.getArguments() != null) {
            // The event id is taken once, so the panel is not reopened when the fragment starts
            // again. An event that content lacks opens nothing.
            String eventId = this.getArguments().getString("eventId");
            this.getArguments().remove("eventId");

            JSONObject event = TalkTimesAlertManager.sharedInstance().getEvent(eventId);
            if (event != null)
                showEvent(event);
        }
    }

    @Override
    public void trackScreenView() {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Screen")
                .setAction("view")
                .setLabel("Animal Talks Screen")
                .build());
    }

    /**
     * A Broadcast receiver to know when a talk times alert is set or unset.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the list with notifyDataSetChanged so the rows reflect alerts that were set
            // or unset elsewhere.
            if (Objects.equals(intent.getAction(), "TALK_TIMES_UPDATED_NOTIFICATION")) {
                mTalkTimesAdapter.notifyDataSetChanged();
            }
        }

    };

    // When an item is clicked
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows strictly between the first and last open a panel. For example, with 5 rows
        // only positions 1 to 3 respond.
        if (position > 0 && position < mTalkTimesAdapter.getCount() - 1) {
            JSONObject event = (JSONObject) mTalkTimesAdapter.getItem(position);
            showEvent(event);
        }
    }

    @Override
    public boolean interceptBack() {
        // The panel is looked up through the activity. Returning true tells the caller that the
        // back press was used to close the panel.
        View panel = getActivity().findViewById(R.id.timetable_more_info);
        if (panel.getVisibility() == View.VISIBLE) {
            closePanel();
            return true;
        }
        return super.interceptBack();
    }

    // When reminder button is clicked
    public void reminderSet() {
        String action = "Set Reminder";

        // Toggles the alert for the shown event on the shown day. An existing alert is removed and
        // the analytics action becomes Unset Reminder; otherwise a new alert is added.
        if (TalkTimesAlertManager.sharedInstance().isAlertSet(mSelectedReminderId, mCurrentDate)) {
            TalkTimesAlertManager.sharedInstance().removeNotification(mSelectedReminderId, mCurrentDate);
            action = "Unset Reminder";
        } else {
            TalkTimesAlertManager.sharedInstance().addNotification(mSelectedReminderId, mCurrentDate);
        }

        // The analytics action names what the tap did, with the event title as its label.
        AnalyticsEventTracker.getInstance().trackEvent(action, "Tapped", mSelectedReminderName);

        mTalkTimesAdapter.notifyDataSetChanged();
        closePanel();
    }


    // Change the day heading on screen
    public void dateChanged() {
        // The base date is the device date in the default locale's style, parsed as dd/MM/yy. If
        // parsing throws, the stack trace is printed and each calendar keeps the current moment
        // from getInstance.
        String deviceDate = DateFormat.getDateInstance().format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);

        // Three calendars give the previous, shown and next days, each offset from the same base.
        Calendar calendar = Calendar.getInstance();

        Calendar nextDayDate = Calendar.getInstance();
        Calendar thisDayDate = Calendar.getInstance();

        try {
            calendar.setTime(sdf.parse(deviceDate));
            nextDayDate.setTime(sdf.parse(deviceDate));
            thisDayDate.setTime(sdf.parse(deviceDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Apply the day offsets after any reset of the base date above
        calendar.add(Calendar.DATE, mCurrentDateOffset-1);
        nextDayDate.add(Calendar.DATE, mCurrentDateOffset+1);
        thisDayDate.add(Calendar.DATE, mCurrentDateOffset);

        // At offset 0 the previous-day label and button are hidden and the heading reads Today;
        // otherwise the heading is the shown day's short weekday. With offset 2, calendar moves 1
        // day, thisDayDate 2 days and nextDayDate 3 days from the base.
        if (mCurrentDateOffset > 0) {
            mPrevDayTextView.setText(sdf.format(calendar.getTime()));
            mPrevDayTextView.setVisibility(View.VISIBLE);
            mPrevButton.setVisibility(View.VISIBLE);
            mDayTextView.setText(weekdayFormat.format(thisDayDate.getTime()));
        } else {
            mPrevDayTextView.setVisibility(View.INVISIBLE);
            mPrevButton.setVisibility(View.INVISIBLE);
            mDayTextView.setText("Today");
        }

        mNextDayTextView.setText(sdf.format(nextDayDate.getTime()));
        mDateTextView.setText(sdf.format(thisDayDate.getTime()));

        // Stored for the reminder calls and passed to the adapter, which then shows that day.
        mCurrentDate = sdf.format(thisDayDate.getTime());

        mTalkTimesAdapter.setSelectedDay(mCurrentDate);

    }

    /**
     * Opens the 'info' panel that slides up from the bottom of the fragment
     */
    public void openPanel() {
        View panel = getView().findViewById(R.id.timetable_more_info);
        // The panel is made visible before its slide-in starts, and the overlay is shown so that
        // taps outside the panel close it.
        Animation openAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        panel.setVisibility(View.VISIBLE);
        panel.startAnimation(openAnimation);
        mOverlayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the 'info' panel that slides up from the bottom of the fragment
     */
    public void closePanel() {
        View panel = getActivity().findViewById(R.id.timetable_more_info);
        // The slide-out is started and the view is set GONE in the same call.
        Animation leavingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
        panel.startAnimation(leavingAnim);
        panel.setVisibility(View.GONE);
        mOverlayLayout.setVisibility(View.GONE);
    }

    /**
     * Populates and shows the 'info' panel that slides up from the bottom of the fragment
     */
    public void showEvent(JSONObject event) {
        try {

            // Title and text are read first, so an event missing either key leaves the panel
            // closed. The id and title are stored only after the panel opens.
            mInfoAnimalName.setText(event.getString("title"));
            mInfoAnimalDetails.setText(Html.fromHtml(event.getString("text")));
            openPanel();
            mSelectedReminderId = event.getString("id");
            mSelectedReminderName = event.getString("title");


            mInfoAnimalDetails.setText(Html.fromHtml(event.getString("text")));

            // The event time is parsed with Z as a literal character, so it is read in the
            // device's default time zone and then reformatted as 12-hour time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
            SimpleDateFormat sdfEdit = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);

            String time = sdfEdit.format(sdf.parse(event.getString("time")));

            Calendar.getInstance().get(Calendar.AM_PM);

            String strDate = sdfEdit.format(Calendar.getInstance().getTime());

            // Only times of day are compared, since both strings are reparsed without a date.
            // Today (offset 0), a talk at 10:30 AM is past when it is 02:15 PM, so the reminder
            // button is hidden; on later days the button is always shown.
            if (sdfEdit.parse(time).before(sdfEdit.parse(strDate)) && mCurrentDateOffset == 0) {
                reminder.setVisibility(View.GONE);
            }else {
                reminder.setVisibility(View.VISIBLE);
            }

            mInfoTalkTime.setText(String.format("Join us at %s", time));

            // With no matching animal, the pin and badge images and their labels are hidden and
            // the thumbnail is left as it was.
            final JSONObject animal = AnimalManager.sharedInstance().getAnimalForId(event.getString("animal"));

            if (animal == null) {
                mInfoPinImageView.setVisibility(View.GONE);
                mInfoBadgeImageView.setVisibility(View.GONE);
                popBadge.setVisibility(View.GONE);
                popPin.setVisibility(View.GONE);
            } else {

                mInfoPinImageView.setVisibility(View.VISIBLE);
                mInfoBadgeImageView.setVisibility(View.VISIBLE);
                popBadge.setVisibility(View.VISIBLE);
                popPin.setVisibility(View.VISIBLE);

                // A missing pinImage or badgeImage key throws to the outer catch, which skips the
                // reminder label update below. A missing thumbnail key only falls back to the
                // default drawable.
                Picasso.get()
                        .load(new File(MediaHelpers.pathForMediaFile(animal.getString("pinImage"))))
                        .into(mInfoPinImageView);
                Picasso.get()
                        .load(new File(MediaHelpers.pathForMediaFile(animal.getString("badgeImage"))))
                        .into(mInfoBadgeImageView);
                try {
                    Picasso.get()
                            .load(new File(MediaHelpers.pathForMediaFile(animal.getString("thumbnailImage"))))
                            .into(mAnimalImageView);
                } catch (JSONException e) {
                    mAnimalImageView.setImageResource(R.drawable.animal_reminder_img);
                }

                // Pin taps open the map at this animal, and badge taps open AnimalInfoActivity
                // with the animal's JSON as text.
                popPin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            MasterActivity.getInstance().loadMapWithAttraction(animal.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                mInfoPinImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            MasterActivity.getInstance().loadMapWithAttraction(animal.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                popBadge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent viewAttractionIntent = new Intent(getActivity(), AnimalInfoActivity.class);
                        viewAttractionIntent.putExtra("Info", animal.toString());
                        viewAttractionIntent.putExtra("Type", "ANIMAL");
                        getActivity().startActivity(viewAttractionIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.dont_move);
                    }
                });
                mInfoBadgeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent viewAttractionIntent = new Intent(getActivity(), AnimalInfoActivity.class);
                        viewAttractionIntent.putExtra("Info", animal.toString());
                        viewAttractionIntent.putExtra("Type", "ANIMAL");
                        getActivity().startActivity(viewAttractionIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.dont_move);
                    }
                });
            }

            // The label follows the current alert state for the stored id and the shown day.
            if (TalkTimesAlertManager.sharedInstance().isAlertSet(mSelectedReminderId, mCurrentDate)) {
                reminder.setText("Unset Reminder");
            } else {
                reminder.setText("Set Reminder");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }
}
