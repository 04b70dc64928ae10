/*
 * Covers the talk-times screen, talk reminders that fire through scheduled alarms, rescheduling
 * after a boot, and the settings screen, all driven through a launched MasterActivity. Reminders
 * are set through the screen or through TalkTimesAlertManager. The test then plays a reminder by
 * sending the saved intent of the next scheduled alarm as a broadcast. Harness.resetApp and the
 * controller's lifecycle calls model a process that dies, so the checks look at what survives in
 * saved files and preferences. The helpers at the end read the shadow AlarmManager and single list
 * rows.
 */
package org.welnetor.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.welnetor.companion.Managers.TalkTimesAlertManager;
import org.welnetor.companion.activities.AnimalInfoActivity;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.fragments.MapFragment;
import org.welnetor.companion.fragments.NavigationDrawerFragment.MENU_OPTIONS;
import org.welnetor.companion.fragments.SettingsFragment;
import org.welnetor.companion.fragments.TalkTimesFragment;
import org.welnetor.companion.services.Serialiser;
import org.welnetor.companion.services.DeviceBootReceiver;

/**
 * Talk times, the talk reminder, rescheduling at boot, and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkJobsTest {


    @Test
    public void talkTimesShowTheDaysTalksAndSetAReminderFifteenMinutesBeforeOne() throws Exception {
        MasterActivity activity = Harness.launch();
        Harness.openRow(activity, MENU_OPTIONS.TALK_TIMES);
        ListView list = activity.findViewById(R.id.talkTimesListView);
        // Six rows: an opening row at position 0, four talks, and a closing row at position 5.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("WE'RE OPEN", row(list, 0, R.id.ttTitle));
        assertEquals("10:00AM", row(list, 0, R.id.ttTimeLabel));
        assertEquals("Lion talk", row(list, 1, R.id.ttTitle));
        // Talk times have a space before AM, while the opening and closing rows do not.
        assertEquals("9:00 AM", row(list, 1, R.id.ttTimeLabel));
        assertEquals("5:00PM", row(list, 5, R.id.ttTimeLabel));

        // Moves the list to tomorrow, so the talk ids and dates below use day 1.
        activity.findViewById(R.id.nextdaybtn).performClick();
        assertEquals(Harness.day(1, "EEE"), ((TextView) activity.findViewById(R.id.datetitle)).getText().toString());
        String tomorrow = Harness.day(1, "dd/MM/yy");
        String lionTalk = "talk-lion-" + Harness.day(1, "EEE").toLowerCase(Locale.ENGLISH);
        // A click on the lion row opens the detail panel for that talk, with the reminder button
        // reflecting its state.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timetable_more_info).getVisibility());
        assertEquals("Join us at 09:00 AM", ((TextView) activity.findViewById(R.id.timepop)).getText().toString());
        TextView remind = activity.findViewById(R.id.remindbtn);
        assertEquals("Set Reminder", remind.getText().toString());
        remind.performClick();
        assertTrue(TalkTimesAlertManager.sharedInstance().isAlertSet(lionTalk, tomorrow));
        assertEquals(View.GONE, activity.findViewById(R.id.timetable_more_info).getVisibility());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The trigger is 8:45 tomorrow, fifteen minutes before the 9:00 lion talk.
        assertEquals(Harness.at(1, 8, 45), alarm.getTriggerAtMs());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Opening the same talk again shows that its reminder is set.
        assertEquals("Unset Reminder", remind.getText().toString());
        // A talk whose animal content lacks shows its own reminder state.
        ((org.json.JSONObject) list.getAdapter().getItem(4)).put("animal", "animal-unknown");
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        assertEquals("Set Reminder", remind.getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Pressing the button on a reminder that is set removes it, together with its alarm.
        remind.performClick();
        assertFalse(TalkTimesAlertManager.sharedInstance().isAlertSet(lionTalk, tomorrow));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The badge opens the animal's profile with type ANIMAL; the pin link then switches to the
        // map.
        activity.findViewById(R.id.badgetextpop).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimalInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ANIMAL", profile.getStringExtra("Type"));
        activity.findViewById(R.id.pintextpop).performClick();
        // The map counts as loaded once its pin panel shows the lion's name.
        Harness.waitFor("the lion's pin", () -> Harness.active(activity) instanceof MapFragment
                && "Asha the lion".equals(((TextView) activity.findViewById(R.id.AnimalText)).getText().toString()));
    }

    @Test
    public void aTalkReminderNotifiesAsksAndOpensTheTalk() throws Exception {
        MasterActivity activity = Harness.launch();
        String lionTalk = "talk-lion-" + Harness.day(1, "EEE").toLowerCase(Locale.ENGLISH);
        TalkTimesAlertManager.sharedInstance().addNotification(lionTalk, Harness.day(1, "dd/MM/yy"));
        // Delivers the alarm's intent as a broadcast now, instead of waiting for the trigger time.
        app().sendBroadcast(shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent());
        // Handling a reminder removes it from the stored set, which is what the wait checks.
        Harness.waitFor("the reminder to be cleared", () -> !TalkTimesAlertManager.sharedInstance().isAlertSet(lionTalk, Harness.day(1, "dd/MM/yy")));

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Lion talk", shadowOf(notification).getContentTitle().toString());
        // The toast names the talk and the fifteen-minute lead.
        assertEquals("The Lion talk is in 15 minutes.", ShadowToast.getTextOfLatestToast());

        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button leads to the talk, as the checks after settling show.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertTrue(Harness.active(activity) instanceof TalkTimesFragment);
        assertEquals("Lion talk", ((TextView) activity.findViewById(R.id.namepop)).getText().toString());
        // Loaded again once the screen's state is saved (another screen covers it), it stays.
        Harness.controller.pause().stop().saveInstanceState(new android.os.Bundle());
        activity.loadTalkTime(lionTalk);
        Harness.settle();
        assertTrue(Harness.active(activity) instanceof TalkTimesFragment);

        // Taken before the next reminder's notification updates it.
        Intent tap = new Intent(shadowOf(notification.contentIntent).getSavedIntent());

        // A reminder that fires in a process of its own, with no main screen, still notifies and
        // is cleared; no dialog is shown.
        String tortoiseTalk = "talk-tortoise-" + Harness.day(1, "EEE").toLowerCase(Locale.ENGLISH);
        TalkTimesAlertManager.sharedInstance().addNotification(tortoiseTalk, Harness.day(1, "dd/MM/yy"));
        // The intent is read before the activity is destroyed and the app reset.
        Intent later = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        Harness.controller.destroy();
        Harness.resetApp();
        app().sendBroadcast(later);
        // With the managers reset, the stored file is read directly; each entry is the talk id
        // followed by the date, such as the tortoise id plus the date string.
        Harness.waitFor("the tortoise reminder to be cleared", () -> !((java.util.List<?>) Serialiser.getObjectFromFile("talkTimesAlerts"))
                .contains(tortoiseTalk + Harness.day(1, "dd/MM/yy")));
        assertEquals("The Tortoise talk is in 15 minutes.", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the lion one, so the reminder in the new process showed none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // The notification opens the main screen on the talk.
        assertEquals("TALK_TIMES_INTENT_CALL", tap.getStringExtra("intent_call"));
        // The intent taken from the lion notification restarts the main screen.
        MasterActivity opened = Harness.restart(tap);
        Harness.waitFor("the talk", () -> Harness.active(opened) instanceof TalkTimesFragment
                && opened.findViewById(R.id.timetable_more_info).getVisibility() == View.VISIBLE);
        // The talk that opens is the lion one from that notification.
        assertEquals("Lion talk", ((TextView) opened.findViewById(R.id.namepop)).getText().toString());
    }

    @Test
    public void afterABootTheStoredRemindersAreScheduledAgain() throws Exception {
        Harness.launch();
        TalkTimesAlertManager.sharedInstance().addNotification("talk-tortoise-" + Harness.day(1, "EEE").toLowerCase(Locale.ENGLISH), Harness.day(1, "dd/MM/yy"));
        ComponentName boot = new ComponentName(app(), DeviceBootReceiver.class);
        // The boot receiver has to be enabled, since a disabled component gets no broadcast.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager().getComponentEnabledSetting(boot));

        // A reboot: no alarm and no process survives, the saved files do.
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Every alarm is cancelled, so only a rescheduled one can satisfy the wait below.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            alarmManager.cancel(alarm.operation);
        Harness.resetApp();
        // The broadcast is sent to an explicit component, so it reaches the boot receiver only.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(boot));
        Harness.waitFor("the rescheduled reminder", () -> alarms().peekNextScheduledAlarm() != null);
        // The trigger is 15:15 tomorrow, fifteen minutes before the 15:30 tortoise talk.
        assertEquals(Harness.at(1, 15, 15), alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void settingsSaveTheSwitchesListTodaysRemindersWhichCanBeDeletedAndLinkOut() throws Exception {
        MasterActivity activity = Harness.launch();
        String tigerTonight = "talk-tiger-" + Harness.day(0, "EEE").toLowerCase(Locale.ENGLISH);
        // One reminder for today and one for tomorrow; settings lists only today's.
        TalkTimesAlertManager.sharedInstance().addNotification(tigerTonight, Harness.day(0, "dd/MM/yy"));
        TalkTimesAlertManager.sharedInstance().addNotification("talk-lion-" + Harness.day(1, "EEE").toLowerCase(Locale.ENGLISH), Harness.day(1, "dd/MM/yy"));

        Harness.openRow(activity, MENU_OPTIONS.SETTINGS);
        assertEquals(View.GONE, activity.findViewById(R.id.remindersHolder).getVisibility());
        View reminder = ((android.view.ViewGroup) activity.findViewById(R.id.settingsContainer)).getChildAt(1);
        // Child 1 of the container is the first reminder row, and it shows today's tiger talk.
        assertEquals("Tiger evening talk", ((TextView) reminder.findViewById(R.id.ttTitle)).getText().toString());

        ((Switch) activity.findViewById(R.id.latestNewsSwitch)).setChecked(false);
        // Leaving settings for the map comes before the preference check, and after it the news
        // switch reads false.
        Harness.openRow(activity, MENU_OPTIONS.ZOO_MAP);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(SettingsFragment.LATEST_NEWS_NOTIFICATION_SWITCH, true));
        // The stored value is true, since the fallback given here is false.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(SettingsFragment.SPECIAL_EXHIBITS_NOTIFICATION_SWITCH, false));
        Harness.openRow(activity, MENU_OPTIONS.SETTINGS);
        assertFalse(((Switch) activity.findViewById(R.id.latestNewsSwitch)).isChecked());

        reminder = ((android.view.ViewGroup) activity.findViewById(R.id.settingsContainer)).getChildAt(1);
        reminder.findViewById(R.id.ttNotificationIcon).performClick();
        // Advances the main looper one second, so the delayed removal has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(TalkTimesAlertManager.sharedInstance().isAlertSet(tigerTonight, Harness.day(0, "dd/MM/yy")));
        // The deleted reminder's row is hidden rather than taken out of the container.
        assertEquals(View.GONE, reminder.getVisibility());

        activity.findViewById(R.id.computerloveText).performClick();
        // The credit text opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.appPrivacyButton).performClick();
        // The privacy button opens the policy page as a view intent whose data is that page's URL.
        assertEquals("http://www.wildlife-park.example/footer/privacy-policy", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the shadow of the application's AlarmManager, used for peeking at and listing
     * alarms.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Builds the row at the given position afresh from the adapter and reads the text of one view
     * in it.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
