/*
 * Shows the splash layout, optionally loads an AdMob interstitial when Data.control supplies an
 * interstitial unit id, and after 6000 ms either shows that ad if it has loaded or opens
 * MainActivity directly. When the ad is shown, its close callback opens MainActivity instead, so
 * each path ends with MainActivity started and the splash finished.
 */
package com.ixdevo.tips.mod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import galnerel.sdknew.utils.Data;

public class SplashActivity extends Activity {

	private InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Without a unit id the field stays null, which makes the delayed check below take the
		// direct route to MainActivity.
		if(Data.control.getAdunit_inter()!=null) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(Data.control.getAdunit_inter());
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {

					Intent myIntent = new Intent(SplashActivity.this, MainActivity.class);
					SplashActivity.this.startActivityForResult(myIntent, 0);
					SplashActivity.this.finish();

				}
			});
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 6 seconds show the interstitial if it is ready, otherwise open the main screen
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}else {
					Intent myIntent = new Intent(SplashActivity.this, MainActivity.class);
					SplashActivity.this.startActivityForResult(myIntent, 0);
					SplashActivity.this.finish();
				}
			}
		}, 6000);

	}

	//disabled the back button on the splash screen.
	@Override
	public void onBackPressed() {
	}
}
