/*
 * Shows the about screen as a child of AboutGroup and puts one ad into adLayout: an AdMob banner
 * plus a preloaded interstitial, or a StartApp banner, chosen from Data.control's ads mode and
 * MainActivity.useStartapp. The two buttons start AboutUSActivity or Support through
 * AboutGroup.group's LocalActivityManager, which swaps the group's content and pushes an id onto
 * its history. Back shows an ad and then finishes.
 */
package com.ixdevo.tips.mod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import galnerel.sdknew.utils.Data;

public class AboutActivity extends Activity {
	AdView adView;
	InterstitialAd mInterstitialAd;
	String banner="",inters="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);
		
		// Both unit ids are read up front, but only the AdMob branch below uses them.
		banner=Data.control.getAdunit_banner();
		inters=Data.control.getAdunit_inter();
			
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
			// A null mode counts as AdMob. Any other mode with useStartapp false matches neither
			// branch, so no banner is added and mInterstitialAd stays null.
			if (Data.control.getAds_mode()==null || (Data.control.getAds_mode().equals("admob") && MainActivity.useStartapp==false) ) {
			adView = new AdView(getBaseContext());
					AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("E2E40A7185A1CEF73D7DDE7FA444D1E3")
					.build();
			adView.setAdUnitId(banner);
			adView.setAdSize(AdSize.BANNER);
			adView.loadAd(adRequest);
			adLayout.addView(adView);
			
					// The interstitial exists only on this branch, which is why onBackPressed and
					// requestNewInterstitial must rely on the null check or on being reached from
					// here.
					mInterstitialAd = new InterstitialAd(this);
					mInterstitialAd.setAdUnitId(inters);
					mInterstitialAd.setAdListener(new AdListener(){
						public void onAdClosed() {
						}
						});
					requestNewInterstitial();
			}
				else if (MainActivity.useStartapp==true)
				{
					Banner startAppBanner = new Banner(this);
					RelativeLayout.LayoutParams bannerParameters =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
					bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
					bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					adLayout.addView(startAppBanner, bannerParameters);
				}
		
		
		Button about = (Button) findViewById(R.id.about);
		Button contact = (Button) findViewById(R.id.contact);

		about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(AboutActivity.this, AboutUSActivity.class);
				// The child's decor view becomes the group's content, and "AboutUS" is pushed onto
				// the group's history so that AboutGroup.back() can return to "About" later. This
				// relies on AboutGroup.group being set before this activity was started.
				View view = AboutGroup.group.getLocalActivityManager().startActivity("AboutUS",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				AboutGroup.group.replaceView(view, "AboutUS");
			}
		});

		contact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, Support.class);
				View view = AboutGroup.group.getLocalActivityManager().startActivity("Support",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				AboutGroup.group.replaceView(view, "Support");
			}
		});
	}
	
	/**
	 * Loads a fresh request into mInterstitialAd. It must only run after mInterstitialAd has been
	 * created, as in the AdMob branch of onCreate.
	 */
	private void requestNewInterstitial() {
            
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("BE7DD0947B5DF3C1A1D3EDE8873D780E")
			.addTestDevice("FFFA17377F9EEDF2B571EDB48DCBB415")
			.build();
			
            mInterstitialAd.loadAd(adRequest);
        }
	
	@Override
    protected void onDestroy() {
        // adView is still null when the StartApp branch or neither branch ran.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
	
	@Override
	public void onBackPressed() {
		// The AdMob interstitial is shown only once it has finished loading. If it is not yet
		// loaded, or StartApp is in use, the StartApp ad is shown instead.
		if (this.mInterstitialAd != null && this.mInterstitialAd.isLoaded()==true && MainActivity.useStartapp==false) {
			this.mInterstitialAd.show();
			finish();
			}
			else{
			StartAppAd.showAd(getBaseContext());
			finish();
			}		
	}
	
}
