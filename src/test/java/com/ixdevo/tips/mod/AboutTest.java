/*
 * Drives AboutGroup under Robolectric through its two child screens. About Us must show its title
 * and asset text, ask before opening an outside link, and return to About on back without
 * finishing the group. The contact form must build a send intent from the chosen type and body.
 * Its back key asks whether to keep the draft: yes restores the draft when the form reopens, and
 * no resets it.
 */
package com.ixdevo.tips.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;

import galnerel.sdknew.control.Control;
import galnerel.sdknew.utils.Data;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.ShadowSandboxAuthority;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class AboutTest {
    private AboutGroup group;

    /**
     * Clicks a button in the group's current child and returns the child that is current
     * afterwards, which is the screen the click opened.
     */
    private Activity tap(int button) {
        group.getLocalActivityManager().getCurrentActivity().findViewById(button).performClick();
        return group.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Presses back in the contact form and answers the keep-data dialog with choice. It then idles
     * the main looper so the dialog's click work finishes before the next tap.
     */
    private void back(Activity support, int choice) {
        shadowOf(support).setParent(group); // Robolectric's getParent() answers only what it was told
        support.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog keep = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to keep data?", shadowOf(keep).getMessage().toString());
        keep.getButton(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutUsShowsAboutTxtAndContactMailsAndKeepsOrClearsTheDraft() {
        // The screens read their config from Data.control, so it is set before the group is built.
        Data.control = new Gson().fromJson(StandInServer.CONFIG, Control.class);
        group = Robolectric.buildActivity(AboutGroup.class).setup().get();
        Activity aboutUs = tap(R.id.about);
        assertEquals("About Us", ((TextView) aboutUs.findViewById(R.id.title)).getText().toString());
        WebView page = aboutUs.findViewById(R.id.webview);
        assertEquals("file:///android_asset/about.txt", shadowOf(page).getLastLoadedUrl());
        // An outside link is not loaded in place. It raises a dialog, and that dialog's positive
        // button starts a view intent carrying the same link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://a.io");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://a.io", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        shadowOf(aboutUs).setParent(group); // as on a device, where a child's finish() finishes the group
        aboutUs.onBackPressed();
        // The child's back must not finish the group: the group stays open with About as its
        // current child.
        assertTrue(!group.isFinishing() && group.getLocalActivityManager().getCurrentActivity() instanceof AboutActivity);
        tap(R.id.about);
        group.onBackPressed(); // no interstitial loaded: the StartApp ad, then back to About
        assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof AboutActivity);

        Activity support = tap(R.id.contact);
        ((RadioButton) support.findViewById(R.id.suggestion)).setChecked(true);
        ((EditText) support.findViewById(R.id.body)).setText("More maps, please");
        support.findViewById(R.id.send).performClick();
        // The send click starts an intent that wraps the mail intent, which is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Suggestion : Ebook Template App for Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the typed text, a blank line and the signature line.
        assertEquals("More maps, please\n\n Sent from my Android", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Keeping the draft means the reopened form shows the same type and text.
        back(support, DialogInterface.BUTTON_POSITIVE);
        support = tap(R.id.contact);
        assertTrue(((RadioButton) support.findViewById(R.id.suggestion)).isChecked());
        assertEquals("More maps, please", ((EditText) support.findViewById(R.id.body)).getText().toString());

        // Declining the dialog resets the form to the problem type with an empty body.
        back(support, DialogInterface.BUTTON_NEGATIVE);
        support = tap(R.id.contact);
        assertTrue(((RadioButton) support.findViewById(R.id.problem)).isChecked());
        assertEquals("", ((EditText) support.findViewById(R.id.body)).getText().toString());
    }
}
