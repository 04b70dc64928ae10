package org.welnetor.companion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.FacebookSdk;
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


/**
 * The host's part of a run under Robolectric: the content server of stubs/ on this machine, what
 * a device does at start (content providers, the Facebook SDK) and a fresh app for each test.
 */
public final class Harness {

    /** A copy of stubs/server/data that tests may change; the server serves it. */
    public static final Path DATA = Paths.get("target", "server-data");
    private static ContentServer sServer;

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
        Picasso old = (Picasso) getStatic(Picasso.class, "singleton");
        if (old != null)
            old.shutdown();
        setStatic(Picasso.class, "singleton", null);
        setStatic(FacebookSdk.class, "sdkInitialized", false);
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
