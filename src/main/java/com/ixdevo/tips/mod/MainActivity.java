/*
 * Start screen that sets up ads for the network nClick.nChoiceAds selects: 1 for AdMob with
 * optional StartApp and a native template, 2 for an AppLovin MREC and interstitial, 3 for an
 * Audience Network banner and interstitial. Its start button opens TabHome when the remote config
 * enables the app. On first run it also creates bookmark.json holding an empty JSON object so
 * BookmarkActivity has a file to read. The static useStartapp flag it sets is read by
 * BookmarkActivity, the ShowInt* helpers share nClick.mCount with that screen, and Back opens a
 * rate dialog.
 */
package com.ixdevo.tips.mod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import galnerel.sdknew.nClick;
import galnerel.sdknew.utils.Data;

public class MainActivity extends Activity {

	ImageButton btnStart;

	/**
	 * Audience Network banner, set only by loadbabefan_bnr90; onDestroy destroys it when present.
	 */
	AdView adView;
	private Dialog mRateDailog;
	private com.google.android.gms.ads.InterstitialAd interstitialAd;

	/**
	 * The AdMob close listener opens TabHome only when this equals 1.
	 */
	private int nextScreen;
	private boolean ready = false;
	String banner = "";
	String inters = "";

	AppLovinAd babeloadedAdAplovin;
	private AppLovinInterstitialAdDialog babeshowadsaplovin;

	InterstitialAd babeloadfb_int;
	private RelativeLayout iklanfb_bnr90;

	private TemplateView iklannative;
    /**
     * Copy of Data.blocked taken at the start of onCreate.
     */
    public static boolean detected;
    /**
     * Static so that BookmarkActivity can read it; it becomes true once StartApp has been
     * initialised here.
     */
    public static boolean useStartapp = false;
    /**
     * StartApp init is skipped while this is true.
     */
    public static boolean alreadyInitStartApp = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		detected = Data.blocked;

		iklannative = findViewById(R.id.my_template);
		iklanfb_bnr90 = findViewById(R.id.fb_ad_banner_90);

        if(nClick.nChoiceAds == 1) {

            iklannative.setVisibility(View.VISIBLE);
            // StartApp is started only when both ids are present and a mode other than "admob" is set;
            // useStartapp then stops BookmarkActivity from building its AdMob interstitial.
            if (Data.control.getStartapp_app_id() != null && Data.control.getStartapp_account_id() != null
                    && Data.control.getAds_mode() != null && !Data.control.getAds_mode().equals("admob") && !alreadyInitStartApp){
                StartAppSDK.init(this, Data.control.getStartapp_account_id(), Data.control.getStartapp_app_id());
                useStartapp = true;
            }
            System.out.println("use startapp: " + useStartapp);


		// Built only when an ad unit id is configured, so interstitialAd may stay null;
		// ShowIntAdmob guards against that. requestNewInterstitial runs only from this listener,
		// after the ad exists.
		if(Data.control.getAdunit_inter() != null){
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
			interstitialAd.setAdUnitId(Data.control.getAdunit_inter());
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (nextScreen == 1) {
						Intent i = new Intent(MainActivity.this, TabHome.class);
						startActivityForResult(i, 0);
					}
                    requestNewInterstitial();
                }
            });
        }

        // The native ad fills the my_template view. That view starts visible, the listener hides
        // it when loading fails and shows it again on success.
        AdLoader.Builder builder = new AdLoader.Builder(MainActivity.this, Data.control.getAdunit_native());
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        NativeTemplateStyle styles = new
                                NativeTemplateStyle.Builder().build();

                        TemplateView template = findViewById(R.id.my_template);
                        template.setStyles(styles);
                        template.setNativeAd(unifiedNativeAd);
                    }
                });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                iklannative.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                iklannative.setVisibility(View.VISIBLE);
            }
        })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        //loads ad
        adLoader.loadAd(new AdRequest.Builder().build());
        }	

		// The MREC banner and the interstitial load independently; the interstitial is kept in
		// babeloadedAdAplovin for ShowIntapplovin.
		if(nClick.nChoiceAds == 2){
			//create new interstitial ad dialog
			babeshowadsaplovin = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
			AppLovinAdView adView = findViewById(R.id.mrec_applovin);
			adView.setVisibility(View.VISIBLE);
			adView.loadNextAd();

			//load interstitial
			AppLovinSdk.initializeSdk(this);
			AppLovinSdk.getInstance(this).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
				@Override
				public void adReceived(AppLovinAd ad) {
					// Store the ad that you've loaded
					babeloadedAdAplovin = ad;
				}
				@Override
				public void failedToReceiveAd(int errorCode) {
					Toast.makeText(getBaseContext(), "alert configuration", Toast.LENGTH_SHORT).show();
				}
			});
		}	

		// Creates the banner and the interstitial that ShowIntFan later shows.
		if(nClick.nChoiceAds == 3){
			loadbabefan_bnr90();
			loadbabefan_int();	
		}	

		btnStart = (ImageButton) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The enable flag arrives as a string; Boolean.parseBoolean returns true only for
				// case-insensitive "true", so any other value, null included, makes the button do
				// nothing.
				if (Boolean.parseBoolean(Data.control.getEnable_app())) {
						Intent i = new Intent(MainActivity.this, TabHome.class);
						startActivityForResult(i, 0);
						// TabHome starts first, then all three helpers advance the counter; only
						// the one that matches nChoiceAds does anything.
						ShowIntAdmob();
						ShowIntapplovin();
						ShowIntFan();
					}		
			}
		});
        // Writes an empty object so that BookmarkActivity parses it into an empty list; an
        // existing file is left as it is, and a write failure is only printed.
        if (!new File(getFilesDir().getPath()+"/bookmark.json").exists()) {
            try {
                FileWriter writer = new FileWriter(getFilesDir().getPath()+"/bookmark.json");
                writer.write("{}");
                writer.flush();
                writer.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; the rate dialog decides.
		showAlertRate();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Counts taps in the shared nClick.mCount. With nbShowInterstitial 2 and mCount at 0, calls
	 * one and two raise it to 2. The third call matches, shows the ad if it is loaded, resets the
	 * count to 0 and then increments it to 1.
	 */
	private void ShowIntAdmob(){
    	if(nClick.nChoiceAds == 1)
    	{
    		if (nClick.mCount == nClick.nbShowInterstitial) {
    			if (interstitialAd != null && interstitialAd.isLoaded()) {
    				interstitialAd.show();
    			}	
    			nClick.mCount = 0;
    		}    	
        	nClick.mCount++;
    	}
    }
    
    /**
     * Counts taps the same way as ShowIntAdmob; showAndRender receives whatever ad the load
     * listener stored.
     */
    private void ShowIntapplovin(){
    	if(nClick.nChoiceAds == 2)
    	{
    		if (nClick.mCount == nClick.nbShowInterstitial) {
    			babeshowadsaplovin.showAndRender(babeloadedAdAplovin);
    			nClick.mCount = 0;
    		}    	
        	nClick.mCount++;
    	}
    }

    /**
     * Counts taps the same way for Audience Network; it runs only when nChoiceAds is 3, the case
     * in which onCreate created babeloadfb_int.
     */
    private void ShowIntFan(){
    	if(nClick.nChoiceAds == 3)
    	{
    		if (nClick.mCount == nClick.nbShowInterstitial) {
    			babeloadfb_int.show();
    			nClick.mCount = 0;
    		}    	
        	nClick.mCount++;
    	}
    }

    private void loadbabefan_bnr90() {
		iklanfb_bnr90.setVisibility(View.VISIBLE);
		RelativeLayout banner = (RelativeLayout) findViewById(R.id.fb_ad_banner_90);
		// Assigning the field lets onDestroy release this banner; the 90-pixel-high size matches
		// the fb_ad_banner_90 container.
		adView = new com.facebook.ads.AdView(this, Data.control.getBabe_idfan_bnr(), AdSize.BANNER_HEIGHT_90);
		// Add the ad view to your activity layout
		banner.addView(adView);
		// Request an ad
		adView.loadAd();
	}

	private void loadbabefan_int(){//Create an InterstitialAd instance:
			babeloadfb_int = new InterstitialAd(this, Data.control.getBabe_idfan_int());
			babeloadfb_int.loadAd();
			// Reloads after each dismissal so the next threshold hit has an ad to show; load
			// errors are only logged.
			babeloadfb_int.setAdListener(new AbstractAdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					super.onError(ad, adError);
					Log.d("adInterLog", adError.getErrorMessage());
				}

				@Override
				public void onInterstitialDisplayed(Ad ad) {
					super.onInterstitialDisplayed(ad);
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					super.onInterstitialDismissed(ad);
					babeloadfb_int.loadAd();
				}

				@Override
				public void onAdLoaded(Ad ad) {
					super.onAdLoaded(ad);
				}
			});
    }

	/**
	 * setCancelable(false) stops Back from closing this dialog, so the user must pick a button:
	 * Yes opens the store listing and keeps this activity, while Not Yet finishes it.
	 */
	private void showAlertRate(){
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setTitle("Rate");
		aBuilder.setMessage("UC browser guide! Please Rate to let us know about your experience");
		aBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent rIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.ixdevo.tips.mod"));
				startActivity(rIntent);
				mRateDailog.dismiss();

			}
		});
		aBuilder.setNegativeButton("Not Yet",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mRateDailog.dismiss();
				MainActivity.this.finish();

			}
		});
		// mRateDailog is assigned before show, so the button handlers, which run later, can
		// dismiss it through the field.
		mRateDailog = aBuilder.create();
		mRateDailog.setCancelable(false);
		mRateDailog.show();
	}
}
