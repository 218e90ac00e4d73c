/*
 * Runs SplashActivity against a StandInServer, first with babe_ads_type 2 and then with enable_app
 * set to no. A new server is started and the app pointed at it before each test and stopped
 * afterwards, and the splash fetches whatever server.config holds when it starts. The first part
 * checks that the fetched values reach the shared statics and lead to the privacy screen. The
 * second checks that a disabled app keeps waiting.
 */
package galnerel.sdknew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixdevo.tips.mod.R;

import galnerel.sdknew.utils.Data;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import standin.Screens;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        server.pointAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void splashLoadsConfigAndOpensPrivacyOrWaitsWhileDisabled() throws Exception {
        // nClick.nChoiceAds is static, so it is reset here for the 2 expected later to show that
        // it came from the fetched config.
        nClick.nChoiceAds = 0;
        server.config = StandInServer.CONFIG.replace("\"babe_ads_type\":\"1\"", "\"babe_ads_type\":\"2\"");
        // Clearing Data.control makes the splash wait for the server instead of using a config
        // left by another test.
        Data.control = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnStart).performClick(); // before the config has come
        // A press before the config arrives shows the please-wait text and starts nothing.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.txtPleaseWait).getVisibility());
        // Runs three seconds of looper time; nextStarted then polls for up to about 10 seconds of
        // real time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = Screens.nextStarted(splash);
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.ixdevo.tips.mod", Data.control.getBabe_packagename());
        // The ads type comes from the changed babe_ads_type, and 3 is the interstitial count read
        // from the config.
        assertEquals(2, nClick.nChoiceAds);
        assertEquals(3, nClick.nbShowInterstitial);

        server.config = StandInServer.CONFIG.replace("\"enable_app\":\"true\"", "\"enable_app\":\"no\"");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        View start = splash.findViewById(R.id.btnStart);
        // Waits until the splash hides its start button, up to the helper's limit.
        Screens.idleUntil(() -> start.getVisibility() == View.GONE);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // With the app disabled, the spinner and the wait text stay on and nothing is started.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.txtPleaseWait).getVisibility());
        assertEquals(View.GONE, start.getVisibility());
    }
}
