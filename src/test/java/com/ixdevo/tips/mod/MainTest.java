/*
 * Tests the splash and main screens under Robolectric. The splash, with no ad loaded, must wait
 * six seconds before starting main and finishing. Main must set detected, seed an empty bookmark
 * file, and start the tabs only when enable_app reads exactly true. Its back key must ask for a
 * rating: yes opens the app's store page, and no finishes main.
 */
package com.ixdevo.tips.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.gson.Gson;

import galnerel.sdknew.control.Control;
import galnerel.sdknew.nClick;
import galnerel.sdknew.utils.Data;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test starts from the parsed config and network 1, since these statics outlive a test.
     */
    @Before
    public void config() {
        Data.control = new Gson().fromJson(StandInServer.CONFIG, Control.class);
        nClick.nChoiceAds = 1;
    }

    @Test
    public void secondSplashOpensMainAfterSixSecondsWithNoAdLoaded() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 5.9 seconds nothing has started, and the next 100 ms crosses six seconds, so main
        // starts.
        ShadowLooper.idleMainLooper(5900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Presses back on main, answers the Rate dialog with choice, and idles so the click's work
     * runs.
     */
    private void rate(MainActivity main, int choice) {
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate", shadowOf(dialog).getTitle().toString());
        dialog.getButton(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainSeedsBookmarksStartsTabsWhenEnabledAndAsksForARatingOnBack() throws Exception {
        // Data.blocked is set before main is built so that main starts with it already true.
        Data.blocked = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(MainActivity.detected);
        // Main seeds bookmark.json with an empty object.
        assertEquals("{}", new String(Files.readAllBytes(new File(app.getFilesDir(), "bookmark.json").toPath())));

        // A value with capitals and a trailing space does not start the tabs, while plain true
        // does.
        Data.control.setEnable_app("TRUE ");
        main.findViewById(R.id.btnStart).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        Data.control.setEnable_app("true");
        main.findViewById(R.id.btnStart).performClick();
        assertEquals(TabHome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Rating opens the store page for this package and keeps main open, while declining
        // finishes it.
        rate(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.ixdevo.tips.mod",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(!main.isFinishing());
        rate(main, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }
}
