/*
 * Hosts the article screens as child activities, starting with TitlesActivity under id "Titles".
 * Ids are kept as a stack in history: replaceView pushes one, and back() pops one and redisplays
 * the new top or finishes. The live instance is exposed through the static group field. The ad
 * choice is made once at creation: preload an AdMob interstitial, or show a StartApp ad at once.
 */
package com.ixdevo.tips.mod;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

import galnerel.sdknew.utils.Data;

public class ArticleGroupActivity extends ActivityGroup {
	private ArrayList<String> history;
	public static ArticleGroupActivity group;

	private InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An AdMob interstitial is used only when a unit id exists and StartApp is off.
		if (Data.control.getAdunit_inter() != null && MainActivity.useStartapp==false) {
				
				this.interstitialAd = new InterstitialAd(this);
				this.interstitialAd.setAdUnitId(Data.control.getAdunit_inter());
		
					AdRequest interstitialRequest = new AdRequest.Builder().build();
				this.interstitialAd.loadAd(interstitialRequest);
			} else {
				// Otherwise a StartApp ad appears as soon as the group is created. interstitialAd
				// stays null, so every later back press also takes the StartApp path.
				StartAppAd.showAd(getBaseContext());
			
	}
	
		history = new ArrayList<String>();
		// This is set before the first child starts, so that child already sees the live instance.
		this.group = this;

		View view = getLocalActivityManager().startActivity("Titles",
				new Intent(this,TitlesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		replaceView(view, "Titles");
	}

	public void replaceView(View v, String id) {
		history.add(id);
		setContentView(v);
	}

	/**
	 * Example: history ["Titles", X] pops X and restarts "Titles" with its stored intent. History
	 * ["Titles"] pops to empty and finishes the group.
	 */
	public void back() {
		if (history.size() > 0) {
			history.remove(history.size() - 1);
			if (history.size() > 0) {
				LocalActivityManager mgr = getLocalActivityManager();
				String id = history.get(history.size() - 1);
				Activity activity = mgr.getActivity(id);
				Intent intent = activity.getIntent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = mgr.startActivity(id, intent);
				View view = window.getDecorView();
				setContentView(view);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Both paths pop this group's history; back() finishes the group when none is left.
		if (this.interstitialAd != null && this.interstitialAd.isLoaded()==true && MainActivity.useStartapp==false) {
			this.interstitialAd.show();
			back();
			}
			else{
			StartAppAd.showAd(getBaseContext());
			back();
			}	
	}

}
