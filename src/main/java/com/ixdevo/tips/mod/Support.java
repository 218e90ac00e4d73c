/*
 * Contact form with three radio buttons for the message type and a body field, whose draft
 * persists in the private "contact" SharedPreferences file. On create the draft is restored, and
 * Send hands a plain-text ACTION_SEND intent to a chooser. The back key asks whether to keep the
 * draft, then saves or resets it before AboutGroup.group.back() returns to the previous screen. An
 * AdMob interstitial is loaded when a unit id is configured and is shown from onBackPressed.
 */
package com.ixdevo.tips.mod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import galnerel.sdknew.utils.Data;

public class Support extends Activity {

	RadioButton problem, suggestion, question;
	EditText body;
	Button send;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		if(Data.control.getAdunit_inter()!=null) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(Data.control.getAdunit_inter());
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
		//Look up the form views
		problem = (RadioButton) findViewById(R.id.problem);
		suggestion = (RadioButton) findViewById(R.id.suggestion);
		question = (RadioButton) findViewById(R.id.question);
		body = (EditText) findViewById(R.id.body);
		send = (Button) findViewById(R.id.send);
		// Must run after the findViewById lookups, since it writes into those views and they are
		// null before.
		LoadData();

		send.setOnClickListener(
				new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						//Send email	
						Intent email_intent = new Intent(Intent.ACTION_SEND);
						email_intent.setType("plain/text");
						String[] email_to = {""};
						email_intent.putExtra(Intent.EXTRA_EMAIL, email_to);
						String subject = "";
						// The first checked button wins in the order problem, suggestion,
						// question; e.g. with suggestion checked the subject becomes "Suggestion :
						// Ebook Template App for Android", and with none checked only the app name
						// remains.
						if (problem.isChecked()) {
							subject = "Problem : ";
						} else if (suggestion.isChecked()) {
							subject = "Suggestion : ";
						} else if (question.isChecked()) {
							subject = "Question : ";
						}

						email_intent.putExtra(Intent.EXTRA_SUBJECT, subject + "Ebook Template App for Android");
						email_intent.putExtra(Intent.EXTRA_TEXT, body.getText().toString() + "\n\n Sent from my Android");
						startActivityForResult(Intent.createChooser(email_intent, "Send email..."), 100);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(getParent())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Save Data")
					.setMessage("Do you want to keep data?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(Support.this, "Info Saved", Toast.LENGTH_SHORT).show();
							SaveData();
							AboutGroup.group.back();

						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(Support.this, "Info Discarded", Toast.LENGTH_SHORT).show();
							SaveDataEmpty();
							AboutGroup.group.back();
						}
					})
					.show();
			// Returning true consumes the back key so the superclass handling is skipped;
			// navigation happens only from the dialog buttons.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the bare type word, without the " : " used in the email subject, so LoadData's exact
	 * comparisons match it; with no button checked an empty subject is saved.
	 */
	public void SaveData() {
		SharedPreferences s = getSharedPreferences("contact", MODE_PRIVATE);
		SharedPreferences.Editor e = s.edit();
		String subject = "";
		if (problem.isChecked()) {
			subject = "Problem";
		} else if (suggestion.isChecked()) {
			subject = "Suggestion";
		} else if (question.isChecked()) {
			subject = "Question";
		}
		e.putString("subject", subject);
		e.putString("body", body.getText().toString());
		e.commit();
	}

	public void SaveDataEmpty() {
		SharedPreferences s = getSharedPreferences("contact", MODE_PRIVATE);
		SharedPreferences.Editor e = s.edit();
		// Resetting to "Problem" means the next LoadData checks the problem button and shows an
		// empty body.
		String subject = "Problem";
		e.putString("subject", subject);
		e.putString("body", "");
		e.commit();
	}

	public void LoadData() {
		SharedPreferences s = getSharedPreferences("contact", MODE_PRIVATE);
		// A missing or unmatched subject leaves every radio button in its layout state.
		String subject = s.getString("subject", "");
		if (subject.contentEquals("Problem")) {
			problem.setChecked(true);
		} else if (subject.contentEquals("Suggestion")) {
			suggestion.setChecked(true);
		} else if (subject.contentEquals("Question")) {
			question.setChecked(true);
		}
		body.setText(s.getString("body", ""));
	}

	@Override
	public void onBackPressed() {
		if(interstitialAd!=null && interstitialAd.isLoaded()){
			interstitialAd.show();
			finish();
		}else{
			finish();
		}
	}
}
