/*
 * Tests the article screens under Robolectric, starting from a fresh config before each test. The
 * Articles tab's group lists every title. A tapped row starts the article screen with that row's
 * title and url, and MainActivity.detected changes which page row 0 opens. An article page asks
 * before following a link, and it turns a link inside the asset folder into an http one. Sharing
 * sends the article through three intents. The star writes the article to bookmark.json, the
 * bookmark screen lists and opens that entry, and a second click removes it.
 */
package com.ixdevo.tips.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import galnerel.sdknew.control.Control;
import galnerel.sdknew.nClick;
import galnerel.sdknew.utils.Data;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Screens;
import standin.ShadowSandboxAuthority;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class ArticlesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * These statics persist between tests, so each test starts from the config, network 1 and
     * detected false.
     */
    @Before
    public void config() {
        Data.control = new Gson().fromJson(StandInServer.CONFIG, Control.class);
        nClick.nChoiceAds = 1;
        MainActivity.detected = false;
    }

    /**
     * Opens the article at this index of Constant, passing its title and url as the extras the
     * screen reads.
     */
    private ArticlesAcvitiy open(int article) {
        Intent intent = new Intent(app, ArticlesAcvitiy.class).putExtra("title", Constant.ARTICLE_TITLES[article])
                .putExtra("url", Constant.ARTICLE_URLS[article]);
        return Robolectric.buildActivity(ArticlesAcvitiy.class, intent).setup().get();
    }

    /**
     * Clicks a row and returns the latest activity the application was asked to start, or null if
     * there is none.
     */
    private Intent tapRow(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void articlesTabListsTitlesAndOpensPagesWithLinksAskedFirst() {
        TabHome tabs = Robolectric.buildActivity(TabHome.class).setup().get();
        // Builds the Articles tab's group from the intent the tab holds for its content.
        Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("Articles")).getContentAsIntent();
        ArticleGroupActivity group = Robolectric.buildActivity(ArticleGroupActivity.class, tab).setup().get();
        ListView list = group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.mylist);
        // The group's first screen lists the titles in Constant's order.
        assertEquals(Arrays.asList(Constant.ARTICLE_TITLES), Screens.texts(list));

        Intent article = tapRow(list, 2);
        assertEquals(Constant.ARTICLE_TITLES[2], article.getStringExtra("title"));
        assertEquals("file:///android_asset/pkxd3.html", article.getStringExtra("url"));
        // Once MainActivity.detected is set, row 0 opens the page asserted here, while other rows
        // keep their own titles.
        MainActivity.detected = true;
        assertEquals("file:///android_asset/Junk.html", tapRow(list, 0).getStringExtra("url"));
        assertEquals(Constant.ARTICLE_TITLES[4], tapRow(list, 4).getStringExtra("title"));

        WebView page = open(3).findViewById(R.id.webview);
        assertEquals("file:///android_asset/pkxd4.html", shadowOf(page).getLastLoadedUrl());
        // A link inside the asset folder is not loaded in place but asked about in an Open Link
        // dialog.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/www.example.com");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Open Link", shadowOf(ask).getTitle().toString());
        // Nothing starts while the dialog waits.
        assertNull(shadowOf(app).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming drops the asset prefix and opens the rest as an http address.
        assertEquals("http://www.example.com", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://a.io");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://a.io", shadowOf(app).getNextStartedActivity().getDataString()); // an outside link as it is
        Intent nested = new Intent(app, ArticlesAcvitiy.class).putExtra("title", "A").putExtra("url", Constant.ARTICLE_URLS[1]);
        // Pushes a second article into the group, as a title tap would, so back has a screen to
        // leave.
        group.replaceView(group.getLocalActivityManager().startActivity("Article", nested).getDecorView(), "Article");
        group.onBackPressed(); // no interstitial loaded: back to Titles, the group stays
        assertTrue(!group.isFinishing() && group.getLocalActivityManager().getCurrentActivity() instanceof TitlesActivity);
    }

    @Test
    public void shareItemsSendTheArticleToFacebookTwitterAndSms() {
        // The share button opens a popup whose three items are clicked in list order.
        ArticlesAcvitiy article = open(1);
        article.findViewById(R.id.share).performClick();
        LinearLayout items = (LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(Arrays.asList("Share via Facebook", "Share via Twitter", "Share via SMS"), Screens.texts(items));
        for (int i = 0; i < 3; i++) {
            items.getChildAt(i).performClick();
        }
        // The intents are read back in the reverse of the click order, so the SMS intent comes
        // first.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS carries the article text in sms_body, checked here by its ending.
        assertEquals(true, sms.getStringExtra("sms_body").endsWith("walk into the park to meet other players.\n\n"));
        // The tweet intent has an empty url parameter, and its text is the body_share that the
        // share step sets.
        assertEquals("https://twitter.com/intent/tweet?url=&text=" + ArticlesAcvitiy.body_share,
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(true, shadowOf(app).getNextStartedActivity().getDataString()
                .startsWith("https://www.facebook.com/sharer/sharer.php?s=100&p%5Btitle%5D=Starting&p%5Bsummary%5D=Starting"));
    }

    @Test
    public void starTogglesTheBookmarkThatTheBookmarkTabListsAndOpens() throws Exception {
        File file = new File(app.getFilesDir(), "bookmark.json");
        ArticlesAcvitiy article = open(2);
        ImageView star = article.findViewById(R.id.imgbookmark);
        // The test idles until the star is shown before each click and each check.
        Screens.idleUntil(() -> star.isShown());
        star.performClick();
        Screens.idleUntil(() -> star.isShown());
        assertEquals(R.drawable.faved, shadowOf(star.getDrawable()).getCreatedFromResId());
        // bookmark.json maps the page url to its title. Escaped slashes are undone before the
        // comparison.
        assertEquals("{\"file:///android_asset/pkxd3.html\":\"" + Constant.ARTICLE_TITLES[2] + "\"}",
                new String(Files.readAllBytes(file.toPath())).replace("\\/", "/"));

        // A new bookmark screen reads the same file and opens the saved url.
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ListView list = bookmarks.findViewById(R.id.mylist);
        assertEquals(Arrays.asList(Constant.ARTICLE_TITLES[2]), Screens.texts(list));
        assertEquals("file:///android_asset/pkxd3.html", tapRow(list, 0).getStringExtra("url"));

        // A second click on the same star removes the entry, leaving an empty JSON object and the
        // plain icon.
        star.performClick();
        Screens.idleUntil(() -> star.isShown());
        assertEquals(R.drawable.fav, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals("{}", new String(Files.readAllBytes(file.toPath())));
    }
}
