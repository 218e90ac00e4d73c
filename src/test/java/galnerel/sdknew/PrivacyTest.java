/*
 * Checks that the agree button on the privacy screen follows its checkbox, and where agreeing
 * leads under different configurations. Before each test a new server is started, Data.blocked is
 * cleared and Data.control is parsed from the sample config. The test then changes Data.control
 * between calls of yes, so each call sees the changes made above it.
 */
package galnerel.sdknew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdevo.tips.mod.MainActivity;
import com.ixdevo.tips.mod.R;

import galnerel.sdknew.control.Control;
import galnerel.sdknew.utils.Data;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.Screens;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        server.pointAppHere();
        Data.blocked = false;
        Data.control = new Gson().fromJson(StandInServer.CONFIG, Control.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Ticks the box, presses yes and returns the class names of all started activities, separated
     * by spaces.
     */
    private String yes(PrivacyPolicyActivity privacy) {
        ((CheckBox) privacy.findViewById(R.id.chkPrivacy)).setChecked(true);
        privacy.findViewById(R.id.btnYes).performClick();
        String started = ""; // latest first
        // Draining the queue until null leaves nothing for the next call to pick up.
        for (Intent next; (next = shadowOf(privacy).getNextStartedActivity()) != null; ) {
            started += next.getComponent().getClassName() + " ";
        }
        return started.trim();
    }

    @Test
    public void policyAgreementLeadsOnOrBackWithServerError() throws Exception {
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        String policy = ((TextView) privacy.findViewById(R.id.txtPrivacyPolicy)).getText().toString();
        assertTrue(policy.contains("Sample Studio Apps Privacy & Policy"));
        CheckBox box = privacy.findViewById(R.id.chkPrivacy);
        // The button is enabled only while the box is ticked.
        assertFalse(privacy.findViewById(R.id.btnYes).isEnabled());
        box.setChecked(true);
        assertTrue(privacy.findViewById(R.id.btnYes).isEnabled());
        box.setChecked(false);
        assertFalse(privacy.findViewById(R.id.btnYes).isEnabled());

        // The sample config sends an agreeing user to the captcha screen.
        assertEquals("galnerel.sdknew.CapcayActivity", yes(privacy));
        Data.control.setUse_capca("false");
        // With use_capca set to false, agreeing goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), yes(privacy));

        Data.control.setBabe_packagename("com.other.app");
        // With a package name unlike the app's, and reading latest first, MainActivity is started
        // and then the privacy screen again, with a Server Error toast.
        assertEquals("galnerel.sdknew.PrivacyPolicyActivity " + MainActivity.class.getName(), yes(privacy));
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());

        Data.control.setBabe_packagename("com.ixdevo.tips.mod");
        Data.control.setEnemy_isp("google|loopback cable");
        PrivacyPolicyActivity blocked = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        Screens.idleUntil(() -> Data.blocked); // the IP lookup's answer names an ISP of enemy_isp
        // Once Data.blocked is set, agreeing gives the same pair of screens as the package-name
        // mismatch above.
        assertEquals("galnerel.sdknew.PrivacyPolicyActivity " + MainActivity.class.getName(), yes(blocked));

        blocked.findViewById(R.id.btnNo).performClick();
        Intent rate = shadowOf(blocked).getNextStartedActivity();
        // No opens the configured rating URL with a view intent.
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Data.control.getRating_url(), rate.getDataString());
    }
}
