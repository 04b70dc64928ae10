/*
 * Robolectric tests that feed push messages to the messaging service and start the main screen
 * from the notifications' content intents. They also register a refreshed push token with the
 * content server, and check analytics hits and exception logging. Each test begins with
 * Harness.launch, which finishes a first start and shows the map. The private helpers push and
 * deliver build the incoming message intent by hand and run the service once.
 */
package org.welnetor.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.activities.ExhibitActivity;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.fragments.NavigationDrawerFragment.MENU_OPTIONS;
import org.welnetor.companion.fragments.NewsStoryFragment;
import org.welnetor.companion.fragments.SettingsFragment;
import org.welnetor.companion.logging.Logger;
import org.welnetor.companion.services.NotificationInstanceIDService;
import org.welnetor.companion.services.NotificationListenerService;

/**
 * Push messages, the push token's registration, and reporting.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    @Test
    public void newsAndExhibitPushesShowNotificationsThatOpenTheStoryAndTheExhibit() throws Exception {
        Harness.launch();
        // Type "2" is a news push; the title follows from the type and the text is the message
        // body.
        Notification news = push("2", "news-new-tiger-cubs", "Tiger cubs at the park!");
        assertEquals("News Update", shadowOf(news).getContentTitle().toString());
        assertEquals("Tiger cubs at the park!", shadowOf(news).getContentText().toString());
        // restart clears the app's singletons before building the activity, so the intent opens as
        // it would in a fresh process.
        MasterActivity story = Harness.restart(shadowOf(news.contentIntent).getSavedIntent());
        Harness.waitFor("the news story", () -> Harness.active(story) instanceof NewsStoryFragment);
        assertEquals("Tiger cubs born", ((TextView) story.findViewById(R.id.newsTitleLabel)).getText().toString());

        // On a device FLAG_UPDATE_CURRENT replaces the extras; Robolectric merges them into the old ones.
        news.contentIntent.cancel();
        Notification exhibit = push("3", "exhibit-tiger-terraces", "Tiger Terraces reopen");
        assertEquals("Exhibit Update", shadowOf(exhibit).getContentTitle().toString());
        MasterActivity opened = Harness.restart(shadowOf(exhibit.contentIntent).getSavedIntent());
        // Waits until the drawer fragment exists before looking for the ExhibitActivity that was
        // asked to start.
        Harness.waitFor("the content", () -> opened.getNavigationDrawerFragment() != null);
        ExhibitActivity screen = Harness.started(opened, ExhibitActivity.class);
        assertEquals("Tiger Terraces", ((TextView) screen.findViewById(R.id.newsTitleLabel)).getText().toString());

        // With content that has no exhibits, an exhibit push shows nothing and nothing fails.
        java.nio.file.Path saved = new java.io.File(ContentManager.sBaseContentFolder, "content.json").toPath();
        // The saved content is edited on disk so that the next load reads content with no exhibits
        // key.
        JSONObject content = new JSONObject(new String(java.nio.file.Files.readAllBytes(saved), "UTF-8"));
        content.getJSONObject("content").remove("exhibits");
        java.nio.file.Files.write(saved, content.toString().getBytes("UTF-8"));
        java.util.List<Throwable> failures = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads would not fail the test by themselves, so they are
        // collected here and checked after the old handler is restored.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            Object earlier = ContentManager.sharedInstance().getContentForKey("news");
            deliver("3", "exhibit-tiger-terraces", "Tiger Terraces reopen");
            // The test expects the delivery to replace the news object; waiting for that, then 300
            // ms more, gives any failure on another thread time to reach the handler.
            Harness.waitFor("the news", () -> ContentManager.sharedInstance().getContentForKey("news") != earlier);
            Thread.sleep(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list prints as [], so a failed assertion shows every exception that was caught.
        assertEquals("[]", failures.toString());
    }

    @Test
    public void aRefreshedTokenIsRegisteredThenItsChosenTopics() throws Exception {
        MasterActivity activity = Harness.launch();
        // Turning the latest-news switch off and then leaving settings stores the preference
        // before the token is refreshed.
        Harness.openRow(activity, MENU_OPTIONS.SETTINGS);
        ((android.widget.Switch) activity.findViewById(R.id.latestNewsSwitch)).setChecked(false);
        Harness.openRow(activity, MENU_OPTIONS.ZOO_MAP);
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(SettingsFragment.LATEST_NEWS_NOTIFICATION_SWITCH, true));

        // Starting the instance-ID service with the refresh action makes it send the current token
        // to the content server.
        Robolectric.buildService(NotificationInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        contentserver.ContentServer server = Harness.server();
        Harness.waitFor("the topics", () -> server.topicsByToken().containsKey(token));
        assertEquals("android", server.platformByToken().get(token));
        // With latest news off, the server must have recorded "3" as this token's topics and
        // "android" as its platform.
        assertEquals("3", server.topicsByToken().get(token));
    }

    @Test
    public void screenViewsAndEventsReachAnalyticsAndExceptionsTheLog() throws Exception {
        MasterActivity activity = Harness.launch();
        Harness.openRow(activity, MENU_OPTIONS.TALK_TIMES);
        // Screen views are read back as hits from the on-device analytics database, already
        // URI-decoded, so el= and cd= match plain text.
        Harness.waitFor("the screen view", () -> Harness.analyticsHits().toString().contains("el=Animal Talks Screen"));
        Harness.openRow(activity, MENU_OPTIONS.BUY_TICKETS);
        Harness.waitFor("the tickets screen view", () -> Harness.analyticsHits().toString().contains("cd=/book-tickets"));

        Logger.logException("JSON", new JSONException("unexpected end"));
        boolean reported = false;
        // Logger must log to the Crashlytics tag at error level with the throwable attached, and
        // to the JSON tag with the exception's message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics"))
            reported |= item.type == Log.ERROR && item.throwable != null && "unexpected end".equals(item.throwable.getMessage());
        assertTrue(reported);
        assertEquals("unexpected end", ShadowLog.getLogsForTag("JSON").get(0).msg);
    }

    /** Delivers a push as the messaging service receives it and returns the notification it shows. */
    private static Notification push(String type, String identifier, String body) throws Exception {
        // Only the first listed notification is checked and returned, so its body must match the
        // one just sent.
        deliver(type, identifier, body);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Harness.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty()
                && body.equals(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString()));
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static void deliver(String type, String identifier, String body) {
        // Puts the body under the notification-body key the messaging library reads, plus the
        // app's own type and identifier extras.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.body", body)
                .putExtra("type", type)
                .putExtra("identifier", identifier);
        // One start command on a new service instance delivers the message once.
        Robolectric.buildService(NotificationListenerService.class, message).create().startCommand(0, 1);
    }
}
