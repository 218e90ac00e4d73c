/*
 * Builds a three-tab screen (Articles, Bookmark, About) and, before that, sets up ads from one
 * network picked by nClick.nChoiceAds. A value of 1 loads an AdMob native ad into a template view,
 * 2 loads an AppLovin banner and caches an AppLovin interstitial, and 3 loads a Facebook Audience
 * Network banner and interstitial; any other value loads none of these. A StartApp ad is shown on
 * its own condition, independent of that choice. The interstitial fields are filled asynchronously
 * by load callbacks, so they may still be null or not loaded when read.
 */
package com.ixdevo.tips.mod;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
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
import com.startapp.android.publish.adsCommon.StartAppAd;

import galnerel.sdknew.PrivacyPolicyActivity;
import galnerel.sdknew.nClick;
import galnerel.sdknew.utils.Data;

public class TabHome extends TabActivity {

	private TemplateView iklannative11;
	private RelativeLayout iklanfb_bnr;
	InterstitialAd babeloadfb_int;
	private AppLovinInterstitialAdDialog babeshowadsaplovin;
	/**
	 * Null until the AppLovin ad service calls adReceived.
	 */
	AppLovinAd babeloadedAdAplovin;

	/**
	 * Log tag is the simple name of PrivacyPolicyActivity, used by the banner listener.
	 */
	private final String TAG = PrivacyPolicyActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab);

		iklannative11 = findViewById(R.id.my_template11);
		iklanfb_bnr = findViewById(R.id.fb_ad_banner_50);

		// The three nChoiceAds checks are separate ifs, but since they compare one value only one
		// branch can run.
		if (nClick.nChoiceAds == 1) {
			iklannative11.setVisibility(View.VISIBLE);
			AdLoader.Builder builder = new AdLoader.Builder(this, Data.control.getAdunit_native());
			builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
				@Override
				public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
					NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
					// Looks up the same my_template11 view held in iklannative11.
					TemplateView template = findViewById(R.id.my_template11);
					template.setStyles(styles);
					template.setNativeAd(unifiedNativeAd);
				}
			});
			// Hides the template on failure so an empty ad slot takes no space, and shows it again
			// once an ad loads.
			AdListener adListener = new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					iklannative11.setVisibility(View.GONE);
				}
				@Override
				public void onAdLoaded() {
					iklannative11.setVisibility(View.VISIBLE);
				}

			};
			builder.withAdListener(adListener).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());
		}

		if (nClick.nChoiceAds == 2) {
			babeshowadsaplovin = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
			AppLovinAdView adView = (AppLovinAdView) findViewById(R.id.banner_applovin);
			adView.setVisibility(View.VISIBLE);
			// The layout's banner view loads itself; the interstitial below is fetched separately
			// through the ad service and only cached in babeloadedAdAplovin.
			adView.loadNextAd();
			AppLovinSdk.initializeSdk(this);
			AppLovinSdk.getInstance(this).getAdService()
					.loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
						@Override
						public void adReceived(AppLovinAd appLovinAd) {
							babeloadedAdAplovin = appLovinAd;
						}
						@Override
						public void failedToReceiveAd(int errorCode) {
							// A failed interstitial load only shows a toast; no retry is made.
							Toast.makeText(getBaseContext(), "alert configuration", Toast.LENGTH_SHORT).show();
						}
					});
		}

		if (nClick.nChoiceAds == 3) {
			loadbabefan_bnr50();
			loadbabefan_int();
		}

		// Checked regardless of nChoiceAds, so a StartApp ad can appear alongside any of the
		// networks above.
		if(Data.control.getStartapp_app_id()!=null) {
			StartAppAd.showAd(this);
		}
		Resources resource = getResources();
		TabHost tabHost = getTabHost();
		Intent intent;
		TabHost.TabSpec tabSpec;

		//Tabs for Articles
		intent = new Intent().setClass(this, ArticleGroupActivity.class);
		tabSpec = tabHost.newTabSpec("Articles")
				.setIndicator("Articles", resource.getDrawable(R.drawable.articles)).setContent(intent);
		tabHost.addTab(tabSpec);

		//Tabs for Bookmark
		intent = new Intent().setClass(this, BookmarkActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabSpec = tabHost.newTabSpec("Bookmark")
				.setIndicator("Bookmark", resource.getDrawable(R.drawable.bookmark)).setContent(intent);
		tabHost.addTab(tabSpec);

		//Tabs for About
		intent = new Intent().setClass(this, AboutGroup.class);
		tabSpec = tabHost.newTabSpec("About")
				.setIndicator("About", resource.getDrawable(R.drawable.about)).setContent(intent);
		tabHost.addTab(tabSpec);

		Log.d("Start", "Setting tab 0 as default");
		// Index 0 is Articles, the first tab added.
		tabHost.setCurrentTab(0);
	}

	/**
	 * Makes the container visible, creates a 50-dp-high banner with the configured Facebook banner
	 * id, attaches it to the container and then loads it; the listener only logs results under
	 * TAG.
	 */
	private void loadbabefan_bnr50() {
		iklanfb_bnr.setVisibility(View.VISIBLE);
		AdView adView = new AdView(this, Data.control.getBabe_idfan_bnr(), AdSize.BANNER_HEIGHT_50);
		com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e(TAG, "Error: " + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				Log.d(TAG, "Banner ad is loaded.");
			}

			@Override
			public void onAdClicked(Ad ad) {
				Log.d(TAG, "Banner ad is clicked.");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Log.d(TAG, "Banner ad is displayed.");
			}
		};
		adView.setAdListener(adListener);
		RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.fb_ad_banner_50);
		adContainer.addView(adView);
		adView.loadAd();
	}

	private void loadbabefan_int() {
		// Requests the first interstitial; the listener attached next reloads after every
		// dismissal so a fresh ad is prepared for the next show.
		babeloadfb_int = new InterstitialAd(this, Data.control.getBabe_idfan_int());
		babeloadfb_int.loadAd();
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

}
