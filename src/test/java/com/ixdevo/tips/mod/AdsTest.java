/*
 * Checks the ad plumbing that each screen shares through static fields. The first test builds
 * every screen under each network choice. It taps titles to watch nClick.mCount climb to the
 * interval and restart, then checks the ad views each network leaves on the main and article
 * screens. The second test covers configs that lack an ads mode or an interstitial unit, and the
 * alternate mode behind useStartapp. In each of these cases, the interstitial turn must still
 * reset the count.
 */
package com.ixdevo.tips.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import galnerel.sdknew.control.Control;
import galnerel.sdknew.nClick;
import galnerel.sdknew.utils.Data;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void eachNetworkRunsTheScreensAndTheInterstitialCounterTurnsOver() {
        // The screens read their config from Data.control, so it is set before any of them is
        // built.
        Data.control = new Gson().fromJson(StandInServer.CONFIG, Control.class);
        Intent article = new Intent(RuntimeEnvironment.getApplication(), ArticlesAcvitiy.class)
                .putExtra("title", "Starting").putExtra("url", Constant.ARTICLE_URLS[1]);
        // Runs the same screens once for each value 1, 2 and 3 of nClick.nChoiceAds.
        for (int network = 1; network <= 3; network++) {
            nClick.nChoiceAds = network;
            // These counters are static and outlive each pass, so they are reset for each network.
            nClick.mCount = 0;
            nClick.nbShowInterstitial = 3; // the config's babe_interval_ads
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Robolectric.buildActivity(TabHome.class).setup();
            Robolectric.buildActivity(BookmarkActivity.class).setup();
            Activity page = Robolectric.buildActivity(ArticlesAcvitiy.class, article).setup().get();
            ListView titles = Robolectric.buildActivity(TitlesActivity.class).setup().get().findViewById(R.id.mylist);
            int[] counts = new int[4];
            // Records nClick.mCount after each of four taps on a title row.
            for (int tap = 0; tap < 4; tap++) {
                titles.performItemClick(null, tap, tap);
                counts[tap] = nClick.mCount;
            }
            // the fourth tap finds the count at 3, shows, resets and counts 1
            assertEquals("[1, 2, 3, 1]", java.util.Arrays.toString(counts));
            // Network 1 leaves its unfilled template gone. Network 2 shows its rectangle and a
            // toast. Network 3 adds exactly one banner view to the main and article containers.
            if (network == 1) {
                assertEquals(View.GONE, main.findViewById(R.id.my_template).getVisibility()); // unfilled
            } else if (network == 2) {
                assertEquals(View.VISIBLE, main.findViewById(R.id.mrec_applovin).getVisibility());
                assertEquals("alert configuration", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(1, ((RelativeLayout) main.findViewById(R.id.fb_ad_banner_90)).getChildCount());
                assertEquals(1, ((RelativeLayout) page.findViewById(R.id.fb_ad_banner_50)).getChildCount());
            }
        }
    }

    @Test
    public void aConfigWithoutAdsModeOrInterstitialUnitAndStartappModeTakeTheInterstitialTurn() throws Exception {
        Data.control = new Gson().fromJson(StandInServer.CONFIG, Control.class);
        // The Gson-parsed config is changed in place, so later screens see each setter's value.
        Data.control.setAds_mode(null); // taken as AdMob
        nClick.nChoiceAds = 1;
        nClick.nbShowInterstitial = 3;
        Robolectric.buildActivity(MainActivity.class).setup();
        // A null ads mode leaves useStartapp false, and the mode set next turns it on.
        assertFalse(MainActivity.useStartapp);
        Data.control.setAds_mode("startapp");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.useStartapp);
        // Seeds one bookmark so the bookmark list has a row at position 0 to tap.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "bookmark.json").toPath(),
                "{\"a.html\":\"A\"}".getBytes());
        ListView bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get().findViewById(R.id.mylist);
        // Starting at 1, three taps reach the interstitial turn on the third tap.
        nClick.mCount = 1;
        for (int tap = 0; tap < 3; tap++) {
            bookmarks.performItemClick(null, 0, 0);
        }
        assertEquals(1, nClick.mCount); // 1→2, 2→3, then the turn with no interstitial built
        // useStartapp is static, so it is cleared before the screens that follow read it.
        MainActivity.useStartapp = false;

        // Without an interstitial unit, a tap at count 3 still takes the turn and restarts the
        // count at 1.
        Data.control.setAdunit_inter(null);
        ListView titles = Robolectric.buildActivity(TitlesActivity.class).setup().get().findViewById(R.id.mylist);
        nClick.mCount = 3;
        titles.performItemClick(null, 0, 0);
        assertEquals(1, nClick.mCount);
        // With both the ads mode and the unit null, the article screen must still start.
        Data.control.setAds_mode(null);
        Robolectric.buildActivity(ArticlesAcvitiy.class, new Intent(RuntimeEnvironment.getApplication(), ArticlesAcvitiy.class)
                .putExtra("title", "A").putExtra("url", Constant.ARTICLE_URLS[1])).setup(); // no interstitial to load
    }
}
