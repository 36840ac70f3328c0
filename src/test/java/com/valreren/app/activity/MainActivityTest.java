/*
 * Launches the main activity under Robolectric and checks that the running application is
 * ValrerenApplication and that the first screen contains the splash view.
 */
package com.valreren.app.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsOnTheSplashOfTheConfiguredApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ValrerenApplication);
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before findViewById looks for the splash view.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.splash));
    }
}
