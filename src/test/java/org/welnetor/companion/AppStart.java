package org.welnetor.companion;

import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.welnetor.companion.activities.MasterActivity;

/**
 * The app's start in its host (see the README): MasterActivity is launched through the manifest's
 * launcher intent with the content server running, left to finish its first start, and its screen
 * is written to target/start-screen.png. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final MasterActivity activity = Robolectric.buildActivity(MasterActivity.class, launch).setup().get();
        Harness.waitFor("the first start to finish", () -> {
            View enter = activity.findViewById(R.id.enterButton);
            return enter != null && enter.getVisibility() == View.VISIBLE;
        });
        Harness.screenshot(activity, new File(System.getProperty("screen", "target/start-screen.png")));
    }
}
