/*
 * Hosts the about screens as child activities, keeping their ids in history as a stack:
 * replaceView pushes an id and shows its view, and back() pops one and redisplays the new top or
 * finishes. The static group field gives children access to the live instance for navigation. An
 * AdMob interstitial is preloaded when a unit id exists, and back presses show it or a StartApp
 * ad.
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

public class AboutGroup extends ActivityGroup {
	private ArrayList<String> history;
	public static AboutGroup group;
	
	private InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When there is no unit id, interstitialAd stays null, so onBackPressed always takes the
		// StartApp path.
		if (Data.control.getAdunit_inter() != null) {
				
				this.interstitialAd = new InterstitialAd(this);
				this.interstitialAd.setAdUnitId(Data.control.getAdunit_inter());
		
					AdRequest interstitialRequest = new AdRequest.Builder().build();
				this.interstitialAd.loadAd(interstitialRequest);
	}
		super.onCreate(savedInstanceState);

		history = new ArrayList<String>();
		// This must be set before AboutActivity starts, because its button handlers call
		// AboutGroup.group.
		this.group = this;
		
		View view = getLocalActivityManager().startActivity("About",
				new Intent(this,AboutActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		replaceView(view, "About");

	}

	public void replaceView(View v, String id) {
		history.add(id);
		setContentView(v);
	}

	/**
	 * Example: history ["About","AboutUS"] pops "AboutUS", then restarts "About" with its own
	 * stored intent and shows its decor view. History ["About"] pops to empty and finishes the
	 * group.
	 */
	public void back() {
		if (history.size() > 0) {
			history.remove(history.size() - 1);
			if (history.size() > 0) {
				LocalActivityManager mgr = getLocalActivityManager();
				String id = history.get(history.size() - 1);
				Activity activity = mgr.getActivity(id);
				// This reuses the intent the child was first started with, so it reopens with the
				// same target and extras.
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
		// Either path shows its ad (a loaded AdMob interstitial, else StartApp's), then steps back.
		if (this.interstitialAd != null && this.interstitialAd.isLoaded()==true && MainActivity.useStartapp==false) {
			this.interstitialAd.show();
			this.group.back();
			}
			else{
			StartAppAd.showAd(getBaseContext());
			this.group.back();
			}	
	}
}
