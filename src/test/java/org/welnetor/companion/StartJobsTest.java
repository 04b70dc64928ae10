/*
 * Drives MasterActivity through a first start against the server that Harness provides, and
 * through later starts that read the saved content folder. Each test waits with Harness.waitFor
 * for the background downloads. It then checks the enter button, the progress bar, the saved media
 * files, the previously-started preference and the content version that ContentManager records.
 * Tests that stop the server or change its data files restore them in finally blocks, so that
 * later tests see the original state.
 */
package org.welnetor.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.apihandle.MediaHelpers;
import org.welnetor.companion.fragments.MapFragment;
import org.welnetor.companion.fragments.NavigationDrawerFragment;

/**
 * The first start and a later start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void firstStartDownloadsContentPinsAndMediaThenOffersEnter() throws Exception {
        // setup() takes the activity through create, start and resume.
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        // The enter button stays hidden while the first downloads are running.
        assertEquals(View.GONE, activity.findViewById(R.id.enterButton).getVisibility());

        Harness.waitFor("the enter button", () -> activity.findViewById(R.id.enterButton).getVisibility() == View.VISIBLE);
        ProgressBar progress = activity.findViewById(R.id.howToProgress);
        // When the button appears the bar is full, so every counted step has finished.
        assertEquals(progress.getMax(), progress.getProgress());
        // Pin images are on disk by the time the enter button shows; the remaining media may still
        // be loading.
        assertTrue(new File(MediaHelpers.pathForMediaFile("/media/pin-island-bali.png")).exists());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_previously_started", false));
        assertNotNull(activity.getNavigationDrawerFragment());
        assertEquals(NavigationDrawerFragment.MENU_OPTIONS.ZOO_MAP.getValue(), NavigationDrawerFragment.mSelectedItem);
        // Entering is already done: the drawer exists and the map is both the selected item and
        // the active screen.
        assertTrue(Harness.active(activity) instanceof MapFragment);

        // The other media follow, then the version is noted.
        Harness.waitFor("the media", () -> ContentManager.sharedInstance().getCurrentVersion() == 1);
        // The profile images are among the media that arrive after the enter button.
        assertTrue(new File(MediaHelpers.pathForMediaFile("/media/profile-lion.png")).exists());
    }

    @Test
    public void aPinTheServerLacksIsNotSavedAndTheFirstStartGoesOn() throws Exception {
        Path pin = Harness.DATA.resolve("media/pin-island-bali.png");
        byte[] image = Files.readAllBytes(pin);
        // The image is removed from the server's data, so that request fails; the finally block
        // writes the bytes back.
        Files.delete(pin);
        try {
            MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
            Harness.waitFor("the enter button", () -> activity.findViewById(R.id.enterButton).getVisibility() == View.VISIBLE);
            // No file is left behind for a download that failed, and the start still reaches the
            // enter button.
            assertFalse(new File(MediaHelpers.pathForMediaFile("/media/pin-island-bali.png")).exists());
        } finally {
            Files.write(pin, image);
        }
    }

    @Test
    public void aFirstStartWithoutTheServerEndsAndTheNextOneTriesAgain() throws Exception {
        // With the server stopped, every download fails and the activity finishes itself.
        Harness.server().stop();
        try {
            MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
            Harness.waitFor("the first start to end", activity::isFinishing);
        } finally {
            // Clears the static server field so that the next Harness.server() call is not handed
            // the stopped server.
            Harness.setStatic(Harness.class, "sServer", null);
            Harness.server();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to download"));
        // The flag is still false, so the next start counts as a first start again.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("pref_previously_started", false));
        // The repeated start is expected to succeed now that the server is back.
        Harness.launch();
    }

    @Test
    public void laterStartReadsTheContentFolderFetchesNewsAndTakesANewVersion() throws Exception {
        ActivityController<MasterActivity> first = Robolectric.buildActivity(MasterActivity.class).setup();
        // Waits for version 1 so the content folder is complete before the activity is torn down.
        Harness.waitFor("the first start", () -> ContentManager.sharedInstance().getCurrentVersion() == 1);
        first.pause().stop().destroy();

        // What the app reads on a later start is its own copy of the content.
        File saved = new File(ContentManager.sBaseContentFolder, "content.json");
        String original = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        // Marks the saved copy, so the assertion below can tell it apart from the server's copy.
        Files.write(saved.toPath(), original.replace("Tiger Terraces", "Tiger Terraces on disk").getBytes(StandardCharsets.UTF_8));
        MasterActivity later = Harness.restart(null);
        Harness.waitFor("the news", () -> ContentManager.sharedInstance().getContentForKey("news") != null);
        // A later start has no enter button and goes straight to the map.
        assertNull(later.findViewById(R.id.enterButton));
        assertTrue(Harness.active(later) instanceof MapFragment);
        assertTrue(ContentManager.sharedInstance().mContentObject.toString().contains("Tiger Terraces on disk"));
        // Three news items are fetched after the start, and the test waits for them first.
        assertEquals(3, ContentManager.sharedInstance().getContentForKey("news").getJSONArray("collection").length());

        // A new version on the server is downloaded in the background.
        Path serverContent = Harness.DATA.resolve("content.json");
        String served = new String(Files.readAllBytes(serverContent), StandardCharsets.UTF_8);
        try {
            // Bumps the served version to 2 and changes a title through a plain text replace on
            // the file.
            Files.write(serverContent, served.replace("\"version\": 1", "\"version\": 2")
                    .replace("Tiger Terraces", "Tiger Terraces reopened").getBytes(StandardCharsets.UTF_8));
            Harness.restart(null);
            // The new version is taken in the background; the restarted screen does not wait for
            // it.
            Harness.waitFor("version 2", () -> ContentManager.sharedInstance().getCurrentVersion() == 2);
            assertTrue(ContentManager.sharedInstance().mContentObject.toString().contains("Tiger Terraces reopened"));
        } finally {
            // Restores the served content whether or not the checks pass.
            Files.write(serverContent, served.getBytes(StandardCharsets.UTF_8));
        }
    }
}
