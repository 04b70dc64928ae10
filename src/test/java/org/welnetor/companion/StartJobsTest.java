package org.welnetor.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.activities.MasterActivity;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {


    @Test
    public void firstStartDownloadsContentAndShowsEnter() throws Exception {
        ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).setup();
        final MasterActivity activity = controller.get();
        Harness.waitFor("the enter button", () -> {
            View enter = activity.findViewById(R.id.enterButton);
            return enter != null && enter.getVisibility() == View.VISIBLE;
        });
        assertTrue(ContentManager.sharedInstance().mContentObject.has("animalcollection"));
    }
}
