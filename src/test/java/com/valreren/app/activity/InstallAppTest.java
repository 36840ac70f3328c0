package com.valreren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valreren.app.AppRun;
import com.valreren.app.application.ValrerenContext;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallAppTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void namedAppIsDownloadedInstalledAndOpensOnTheDashboard() {
        Activity activity = AppRun.launchApp();
        assertEquals(HomeActivity.class, activity.getClass());
        assertTrue(ValrerenContext.getInstance().getAppPref().config.installed);
        assertTrue(AppRun.texts(activity.getWindow().getDecorView()).contains("Attendees"));
    }
}
