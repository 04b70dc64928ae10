/*
 * Keeps the user's talk reminders and schedules an AlarmManager alarm fifteen minutes before each
 * one. A reminder key is an event id with a date string appended, and the keys persist through
 * Serialiser. The constructor and every add or remove run the same cycle: cancel every alarm whose
 * id was recorded, rebuild alarms by finding each key's event in ContentManager's "timedevents"
 * content, and record the new alarm ids in a second file. Only add and remove also save the keys
 * first and then send TALK_TIMES_UPDATED_NOTIFICATION as a local broadcast. Clearing disables the
 * boot receiver, and scheduling re-enables it. The lookup helpers read the same content to list
 * today's talks or to find one talk by id.
 */
package org.welnetor.companion.Managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.welnetor.companion.App;
import org.welnetor.companion.services.AlarmReceiver;
import org.welnetor.companion.services.DeviceBootReceiver;
import org.welnetor.companion.services.Serialiser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkTimesAlertManager
{
    private static TalkTimesAlertManager sInstance;

    /**
     * Serialiser file names: the first holds the reminder keys, and the second holds alarm request
     * codes, so alarms set in an earlier run can still be cancelled.
     */
    private final String TALK_TIMES_ALERTS_FILE = "talkTimesAlerts";
    private final String TALK_TIMES_PENDING_ALERTS_FILE = "talkTimesPendingAlerts";

    /**
     * Keys have no separator, for example id "T12" and date "05/06/19" give "T1205/06/19";
     * triggerAllAlerts treats the last 8 characters as the date, so dates must have exactly that
     * length.
     */
    private ArrayList<String> mStoredTalkTimeAlerts;
    /**
     * Request codes of scheduled alarms, stored as decimal strings.
     */
    private ArrayList<String> mTriggeredAlarms;

    public static final String TALK_TIMES_UPDATED_NOTIFICATION = "TALK_TIMES_UPDATED_NOTIFICATION";

    /**
     * A missing file yields null, which becomes an empty list. Any alarms recorded earlier are
     * then cancelled and rebuilt from the stored keys and the current content, and the new alarm
     * ids are recorded in their place.
     */
    private TalkTimesAlertManager()
    {
        mStoredTalkTimeAlerts = (ArrayList<String>) Serialiser.getObjectFromFile(TALK_TIMES_ALERTS_FILE);
        if (mStoredTalkTimeAlerts == null)
            mStoredTalkTimeAlerts = new ArrayList<>();

        mTriggeredAlarms = (ArrayList<String>)Serialiser.getObjectFromFile(TALK_TIMES_PENDING_ALERTS_FILE);
        if (mTriggeredAlarms == null)
            mTriggeredAlarms = new ArrayList<>();

        clearAllTriggeredAlerts();
        triggerAllAlerts();

        Serialiser.saveObjectToFile(mTriggeredAlarms, TALK_TIMES_PENDING_ALERTS_FILE);
    }

    /**
     * Synchronized so that concurrent first calls build one instance; building it reschedules
     * every alarm.
     */
    public synchronized static TalkTimesAlertManager sharedInstance()
    {
        if (sInstance == null)
            sInstance = new TalkTimesAlertManager();
        return sInstance;
    }

    /**
     * A duplicate key is not added twice, but save still runs and rebuilds all alarms.
     */
    public void addNotification(String eventID, String date)
    {
        if (!mStoredTalkTimeAlerts.contains(eventID + date))
            mStoredTalkTimeAlerts.add(eventID + date);

        save();
    }
    /**
     * The contains check makes removing an unknown key a no-op apart from the save.
     */
    public void removeNotification(String eventID, String date)
    {
        if (mStoredTalkTimeAlerts.contains(eventID + date))
            mStoredTalkTimeAlerts.remove(eventID + date);

        save();
    }
    public boolean isAlertSet(String eventID, String date)
    {
        return mStoredTalkTimeAlerts.contains(eventID + date);
    }

    /**
     * Takes only the time of day from the event's "time" and joins it to the stored date. For
     * example, "2019-06-05T14:30:00Z" with date "05/06/19" gives 14:30:00 on 5 June 2019 and an
     * alarm at 14:15. The 'Z' is matched literally, so the time is read in the default zone.
     */
    private void triggerAlert(JSONObject event, String date) throws JSONException {
        String timeToParse = event.getString("time");

        // Parse the start time string we get back from the server
        SimpleDateFormat eventTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        Date parsedDate = null;
        try {
            parsedDate = eventTimeFormat.parse(timeToParse);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String newTime = timeFormat.format(parsedDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault());
            Date eventTime = dateFormat.parse(date + " " + newTime);
            Date currentDate = new Date();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(eventTime);
            calendar.add(Calendar.MINUTE, -15);
            // The instant is already fixed by setTime and add; changing the zone afterwards does
            // not shift getTimeInMillis.
            calendar.setTimeZone(TimeZone.getDefault());

            long alarmTime = calendar.getTimeInMillis();

            // The check uses the event time, not the alarm time, so a talk starting within 15
            // minutes gets an alarm time in the past, which AlarmManager fires at once.
            if (eventTime.after(currentDate))
            {
                // Register bundle data for the event
                Intent notificationDataBundle = new Intent(App.getInstance(), AlarmReceiver.class);
                notificationDataBundle.putExtra("title", event.getString("title"));
                notificationDataBundle.putExtra("description", event.getString("text"));
                notificationDataBundle.putExtra("id", event.getString("id"));
                notificationDataBundle.putExtra("date", date);
                // This intent ID is also our alarm ID - the following property MUST THROUGHOUT BE UNIQUE,
                // so it comes from the stored key (talk and day), not from the time that talks share
                int intentId = (event.getString("id") + date).hashCode();
                notificationDataBundle.putExtra("intentId", intentId+"");

                // Schedule our alarm
                AlarmManager alarmManager = null;
                PendingIntent pendingIntent = null;
                // FLAG_UPDATE_CURRENT makes a repeat call for the same request code replace the
                // extras of the existing pending intent.
                pendingIntent = PendingIntent.getBroadcast(App.getInstance(), intentId, notificationDataBundle, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager = (AlarmManager) App.getInstance().getSystemService(App.getInstance().ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                }

                // Recorded so that the next clearAllTriggeredAlerts can cancel this alarm, even in
                // a later run once the list is saved.
                mTriggeredAlarms.add(intentId+"");
            }

            // An alert is stored so we want to listen for boot events
            ComponentName receiver = new ComponentName(App.getInstance(), DeviceBootReceiver.class);
            PackageManager pm = App.getInstance().getPackageManager();

            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The break leaves only the inner loop, so an id listed under several days is matched once per
     * day, each time with the stored date.
     */
    private void triggerAllAlerts()
    {
        for( String currentAlert : mStoredTalkTimeAlerts )
        {
            try {

                // Stored alerts are the event id followed by an 8 character date
                String eventId = currentAlert.toLowerCase();
                eventId = eventId.substring(0, currentAlert.length() - 8);
                String date = currentAlert.substring(eventId.length());

                JSONArray rawData = ContentManager.sharedInstance().getContentForKey("timedevents").getJSONArray("collection");

                for( int i = 0; i < rawData.length(); i++ )
                {
                    JSONArray currentDayOfTalks = (rawData.getJSONObject(i)).getJSONArray("collection");

                    for( int j = 0; j < currentDayOfTalks.length(); j++ )
                    {
                        JSONObject currentEvent = currentDayOfTalks.getJSONObject(j);
                        String idToCompare = currentEvent.getString("id").toLowerCase();
                        if(idToCompare.equals(eventId))
                        {
                            triggerAlert(currentEvent, date);
                            break;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancelling works because a pending intent with the same request code and the same target
     * component matches the scheduled one, whatever its extras; each stored string must parse as
     * an int.
     */
    private void clearAllTriggeredAlerts()
    {
        for( String currentTriggeredAlarm : mTriggeredAlarms )
        {
            AlarmManager alarmManager = (AlarmManager) App.getInstance().getSystemService(App.getInstance().ALARM_SERVICE);
            Intent alarmIntent = new Intent(App.getInstance(), AlarmReceiver.class);

            PendingIntent pendingIntent = null;
            pendingIntent = PendingIntent.getBroadcast(App.getInstance(), Integer.parseInt(currentTriggeredAlarm), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }

        // Disable the boot receiver until alerts are scheduled again
        ComponentName receiver = new ComponentName(App.getInstance(), DeviceBootReceiver.class);
        PackageManager pm = App.getInstance().getPackageManager();

        // Disabled here; triggerAlert enables the receiver again as soon as any stored key matches
        // an event.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Emptied so that the rebuild records only the alarms that exist now.
        mTriggeredAlarms.clear();
    }

    /**
     * The order matters: cancelling before rebuilding drops alarms for removed keys, the ids are
     * persisted only after the rebuild, and listeners are told last so they see the finished
     * state.
     */
    private void save()
    {
        Serialiser.saveObjectToFile(mStoredTalkTimeAlerts, TALK_TIMES_ALERTS_FILE);

        clearAllTriggeredAlerts();
        triggerAllAlerts();

        Serialiser.saveObjectToFile(mTriggeredAlarms, TALK_TIMES_PENDING_ALERTS_FILE);

        Intent intent = new Intent(TALK_TIMES_UPDATED_NOTIFICATION);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    /**
     * Returns the talks of the first day whose "dayOfWeekName" matches today; the list is empty
     * when no day matches, or holds only what was added before a JSON error.
     */
    public ArrayList<JSONObject> getAllNotificationsForToday()
    {
        ArrayList<JSONObject> today = new ArrayList<>();

        // This matches the content's "dayOfWeekName" against the short English day name (the
        // content's language), ignoring case.
        SimpleDateFormat dayOfTheWeek = new SimpleDateFormat("EEE", Locale.ENGLISH);
        String todayDay = dayOfTheWeek.format(new Date());

        try {
            JSONArray rawData = ContentManager.sharedInstance().getContentForKey("timedevents").getJSONArray("collection");

            for( int i = 0; i < rawData.length(); i++ )
            {
                JSONObject currentJSON = rawData.getJSONObject(i);
                if( currentJSON.getString("dayOfWeekName").toLowerCase().equals(todayDay.toLowerCase()) )
                {
                    JSONArray currentDayOfTalks = rawData.getJSONObject(i).getJSONArray("collection");

                    for( int j = 0; j < currentDayOfTalks.length(); j++ )
                        today.add(currentDayOfTalks.getJSONObject(j));

                    break; // Found the correct day value, no need to continue
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return today;
    }

    /**
     * Each event id is lowercased before comparison but the argument is not, so only a lowercase
     * id can match; returns the first match across all days, or null when nothing matches or the
     * JSON is malformed.
     */
    public JSONObject getEvent(String id)
    {
        try {

            JSONArray rawData = ContentManager.sharedInstance().getContentForKey("timedevents").getJSONArray("collection");

            for( int i = 0; i < rawData.length(); i++ )
            {
                JSONArray currentDayOfTalks = rawData.getJSONObject(i).getJSONArray("collection");

                for( int j = 0; j < currentDayOfTalks.length(); j++ )
                {
                    JSONObject currentEvent = currentDayOfTalks.getJSONObject(j);
                    String idToCompare = currentEvent.getString("id").toLowerCase();
                    if(idToCompare.equals(id))
                    {
                        return currentEvent;
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
