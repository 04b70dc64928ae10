package org.welnetor.companion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import contentserver.ContentServer;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.fragments.MapFragment;


/**
 * The host's part of a run under Robolectric: the content server of stubs/ on this machine, what
 * a device does at start (content providers, the Facebook SDK) and a fresh app for each test.
 */
public final class Harness {

    /** A copy of stubs/server/data that tests may change; the server serves it. */
    public static final Path DATA = Paths.get("target", "server-data");
    private static ContentServer sServer;
    /** The main screen that launch() started. */
    public static org.robolectric.android.controller.ActivityController<MasterActivity> controller;

    private Harness() {
    }

    public static synchronized ContentServer server() throws IOException {
        if (sServer == null) {
            copy(Paths.get("stubs", "server", "data"), DATA);
            try {
                sServer = new ContentServer(DATA, 8089).start();
            } catch (BindException e) {
                throw new IllegalStateException("port 8089 is taken: stop the content server that runs alone", e);
            }
        }
        return sServer;
    }

    /**
     * Gives the app what a fresh install has: none of the previous test's singletons survive.
     */
    static void resetApp() throws Exception {
        for (String[] field : new String[][]{
                {"org.welnetor.companion.Managers.ContentManager", "sInstance"},
                {"org.welnetor.companion.Managers.AnimalManager", "sInstance"},
                {"org.welnetor.companion.Managers.AchievementsManager", "sInstance"},
                {"org.welnetor.companion.Managers.AmenitiesManager", "sInstance"},
                {"org.welnetor.companion.Managers.TalkTimesAlertManager", "sInstance"},
                {"org.welnetor.companion.Managers.NavigationStack.NavigationStackManager", "sInstance"},
                {"org.welnetor.companion.Managers.SearchManager", "sInstance"},
                {"org.welnetor.companion.Managers.SocialManager", "ourInstance"},
                {"org.welnetor.companion.activities.MasterActivity", "sInstance"},
                {"org.welnetor.companion.fragments.CollectionFragment", "sInstance"}}) {
            setStatic(Class.forName(field[0]), field[1], null);
        }
        setStatic(Class.forName("org.welnetor.companion.fragments.NavigationDrawerFragment"), "mSelectedItem", -1);
        setStatic(Class.forName("org.welnetor.companion.fragments.CollectionFragment"), "sPopupShown", false);
        setStatic(Class.forName("org.welnetor.companion.fragments.CollectionFragment"), "sPopupShownCanBeDismissed", false);
        setStatic(Picasso.class, "singleton", null);
        // Google Analytics' service singleton (its obfuscated name in 8.4.0).
        setStatic(Class.forName("com.google.android.gms.analytics.internal.zzf"), "zzQn", null);
    }

    /**
     * Runs the main looper until the condition holds; background work runs on its own threads.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A first start from the launcher, left to finish, then the intro's Enter: the map shows.
     */
    public static MasterActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MasterActivity.class).setup();
        MasterActivity activity = controller.get();
        waitFor("the first start to finish", () -> {
            View enter = activity.findViewById(R.id.enterButton);
            return enter != null && enter.getVisibility() == View.VISIBLE;
        });
        activity.findViewById(R.id.enterButton).performClick();
        waitFor("the map's pins", () -> {
            Fragment map = active(activity);
            return map instanceof MapFragment && MapFragment.sPinMarkers != null && !MapFragment.sPinMarkers.isEmpty();
        });
        return activity;
    }

    /**
     * A first start left to finish, then a later start, which also fetches the news.
     */
    public static MasterActivity launchLater() throws Exception {
        org.robolectric.android.controller.ActivityController<MasterActivity> first =
                Robolectric.buildActivity(MasterActivity.class).setup();
        waitFor("the first start", () -> org.welnetor.companion.Managers.ContentManager.sharedInstance().getCurrentVersion() == 1);
        first.pause().stop().destroy();
        MasterActivity later = restart(null);
        waitFor("the news", () -> org.welnetor.companion.Managers.ContentManager.sharedInstance().getContentForKey("news") != null);
        return later;
    }

    /** A new process (no singleton survives, the files do) starts the main screen with this intent. */
    public static MasterActivity restart(android.content.Intent intent) throws Exception {
        resetApp();
        return Robolectric.buildActivity(MasterActivity.class, intent).setup().get();
    }

    public static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens a drawer row as a tap on it does, and lets the screen come up.
     */
    public static void openRow(MasterActivity activity, org.welnetor.companion.fragments.NavigationDrawerFragment.MENU_OPTIONS row) throws InterruptedException {
        android.widget.ListView rows = (android.widget.ListView) activity.getNavigationDrawerFragment().getView();
        rows.performItemClick(rows.getAdapter().getView(row.getValue(), null, rows), row.getValue(), row.getValue());
        settle();
    }

    /**
     * The view's nearest ancestor (or itself) that reacts to a tap.
     */
    public static View tappable(View view) {
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        return view;
    }

    /** The map stand-in that the map fragment drew on. */
    public static com.google.android.gms.maps.GoogleMap map(MasterActivity activity) throws Exception {
        Field field = MapFragment.class.getDeclaredField("mGoogleMap");
        field.setAccessible(true);
        return (com.google.android.gms.maps.GoogleMap) field.get(active(activity));
    }

    /** The map's marker for the pin of the attraction with this id. */
    public static com.google.android.gms.maps.model.Marker pin(String attractionId) {
        for (int i = 0; i < MapFragment.sPinItem.size(); i++)
            if (MapFragment.sPinItem.get(i).mAttractionId.equals(attractionId))
                return MapFragment.sPinMarkers.get(i);
        throw new AssertionError("no pin for " + attractionId);
    }

    /** Taps the attraction's pin, then Learn More on its panel, and starts the screen that opens. */
    public static <T extends android.app.Activity> T learnMore(MasterActivity activity, String attractionId, Class<T> type) throws Exception {
        map(activity).clickMarker(pin(attractionId));
        activity.findViewById(R.id.bottombtn).performClick();
        return started(activity, type);
    }

    /** Today plus the offset, in the given format. */
    public static String day(int offset, String format) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.DATE, offset);
        return new java.text.SimpleDateFormat(format, java.util.Locale.ENGLISH).format(calendar.getTime());
    }

    /** The time of day on today plus the offset, in milliseconds. */
    public static long at(int offset, int hour, int minute) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.DATE, offset);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, hour);
        calendar.set(java.util.Calendar.MINUTE, minute);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The activity that the app asked to start, built and started as the system would. The
     * system's permission dialogs that the map asks for are passed over.
     */
    public static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()))
            intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The hits that analytics has stored on the device, as their query strings. */
    public static java.util.List<String> analyticsHits() {
        java.util.List<String> hits = new java.util.ArrayList<>();
        java.io.File file = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("google_analytics_v4.db");
        if (!file.exists())
            return hits;
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(file.getPath(), null, 0);
             android.database.Cursor cursor = db.rawQuery("select hit_string from hits2", null)) {
            while (cursor.moveToNext())
                hits.add(android.net.Uri.decode(cursor.getString(0)));
        } catch (android.database.sqlite.SQLiteException e) {
            // Not created yet.
        }
        return hits;
    }

    /** The server's sample content, put in memory as a later start reads it, without a screen. */
    public static org.json.JSONObject loadContent() throws Exception {
        server();
        String file = new String(Files.readAllBytes(DATA.resolve("content.json")), java.nio.charset.StandardCharsets.UTF_8);
        org.json.JSONObject content = new org.json.JSONObject(file).getJSONObject("content");
        org.welnetor.companion.Managers.ContentManager.sharedInstance().mContentObject = content;
        return content;
    }

    public static Fragment active(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("active_fragment");
    }

    /**
     * Lets queued work and short background jobs finish.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Draws the activity's window into a PNG file (needs @GraphicsMode NATIVE).
     */
    public static void screenshot(android.app.Activity activity, java.io.File file) throws IOException {
        android.view.View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void copy(final Path from, final Path to) throws IOException {
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(dir)));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, to.resolve(from.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
