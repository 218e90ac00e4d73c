/*
 * Shows the article titles from Constant in a styled list and, on a tap, opens ArticlesAcvitiy
 * with that title and a URL. The ad network comes from nClick.nChoiceAds: 1 loads an AdMob
 * interstitial, 2 an AppLovin one and 3 a Facebook Audience Network one, all in onCreate. After
 * each tap and on back press, all three Show methods run in turn, but only the one matching
 * nChoiceAds acts. So the shared counter nClick.mCount advances once per event, and an
 * interstitial appears when the counter reaches nClick.nbShowInterstitial.
 */
package com.ixdevo.tips.mod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import galnerel.sdknew.nClick;
import galnerel.sdknew.utils.Data;

public class TitlesActivity extends Activity {

	
	/**
	 * Titles and URLs are read at the same position, so the title at index i pairs with the URL at
	 * index i.
	 */
	String[] article = Constant.ARTICLE_URLS;
	String[] heads = Constant.ARTICLE_TITLES;
	String strFirstPrefix = "json#";
	String lastPrefix = "#json";

	
	 /**
	  * Set by the AppLovin load listener, so it stays null until an ad is received.
	  */
	 AppLovinAd babeloadedAdAplovin;
	    /**
	     * Created by loadbabefan_int and loaded again each time the ad is dismissed.
	     */
	    InterstitialAd babeloadfb_int;

	    private AppLovinInterstitialAdDialog babeshowadsaplovin;

	    /**
	     * Only created when nChoiceAds is 1 and Data.control has an interstitial ad unit.
	     */
	    private com.google.android.gms.ads.InterstitialAd interstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 setContentView(R.layout.list);
	     if(nClick.nChoiceAds ==1)
	     {
	    	 // With no ad unit configured, interstitialAd stays null, and ShowIntAdmob then
	    	 // shows no ad when the count is reached.
	    	 if( Data.control.getAdunit_inter() != null) {
	    		 
	    	 interstitialAd= new com.google.android.gms.ads.InterstitialAd(this);
	    	 interstitialAd.setAdUnitId(Data.control.getAdunit_inter());
	         AdRequest adRequest = new AdRequest.Builder()
	 
	                 .build();
	 
	         interstitialAd.loadAd(adRequest);
	         // Loading again on close keeps an ad ready for the next time the click count is
	         // reached.
	         interstitialAd.setAdListener(new AdListener() {
	             public void onAdClosed() {
	                
	                 requestNewInterstitial();
	             }
	         });
	    	 }
	    	
	     }
	     if(nClick.nChoiceAds == 2)
	     {
	    	 babeshowadsaplovin =  AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
	    	 AppLovinSdk.initializeSdk(this);
	    	 // The received ad is kept for ShowIntapplovin; a failed load only shows a toast and
	    	 // leaves the stored ad as it was.
	    	 AppLovinSdk.getInstance(this).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
	    		    @Override
	    		    public void adReceived(final AppLovinAd ad) {
	    		    	babeloadedAdAplovin= ad;
	    		    }

	    		    @Override
	    		    public void failedToReceiveAd(final int errorCode) {
	    		        Toast.makeText(TitlesActivity.this.getBaseContext(), "alert configuration", Toast.LENGTH_SHORT).show();
	    		    }
	    		});
	 
	    	 
	     }
	     if(nClick.nChoiceAds == 3)
	     {
	    	 loadbabefan_int();
	     }
	      ListView lList=(ListView)findViewById (R.id.mylist);
	       
	      lList.setAdapter(new CAdapter(this,R.layout.row, heads));
	       lList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 		
	 		@Override
	 		public void onItemClick(AdapterView<?> parent, View view, int position,
	 				long id) {
	 			
	 			Intent i = new Intent(TitlesActivity.this,ArticlesAcvitiy.class);
	 			// When MainActivity.detected is set, every row opens the last URL rather than its
	 			// own; with three URLs, tapping any row passes article[2].
	 			if(MainActivity.detected)
	 			{
	 				i.putExtra("title",heads[position]);
	 				i.putExtra("url",article[article.length-1]);
	 			}else{
	 				i.putExtra("title",heads[position]);
	 				i.putExtra("url",article[position]);
	 			}

	 		
	         		// The article screen is started first, and the ad calls then advance the
	         		// counter and may show an interstitial.
	         		startActivity(i);
	         		ShowIntAdmob();
	     			ShowIntapplovin();
	     			ShowIntFan();
	 		}
	 	});
	
	}

	
/**
 * Loads a fresh ad into the same interstitialAd; only onAdClosed calls it, so interstitialAd has
 * already been created.
 */
private void requestNewInterstitial() {
		
		 AdRequest adRequest = new AdRequest.Builder()
		            .build();
		 
	        interstitialAd.loadAd(adRequest);

	}

/**
 * Builds every row from the activity's heads array, matching the indexes that onItemClick uses.
 */
public class CAdapter extends ArrayAdapter<String>{
	   
	   
	    Context context;
		public CAdapter( Context context,int resourceId,String[] items) {
			super(context, R.layout.row,heads);	
			this.context = context;
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = inflater.inflate(R.layout.row, parent, false);

			TextView name = (TextView) vi.findViewById(R.id.name);
			name.setText(heads[position]);

			LinearLayout ll = (LinearLayout) vi.findViewById(R.id.ll);

			// The first row gets a rounded top and the last a rounded bottom; with a single title,
			// position 0 is both, and the top background wins because of the else-if.
			if (position == 0) {
				ll.setBackgroundResource(R.drawable.ic_graphic_round_top);
			} else if (position == heads.length - 1) {
				ll.setBackgroundResource(R.drawable.ic_graphic_round_bottom);
			}



			return vi;
		}
		
			
	}
	//***************************Admob*************************
    private void ShowIntAdmob() {
        // With nbShowInterstitial at 3, counts 1 and 2 only increment; at 3 the ad shows if
        // loaded, the count resets to 0 and then becomes 1, so an ad is offered every third call.
        if (nClick.nChoiceAds == 1) {
			/*Show ads las n button clicks*/
            if (nClick.mCount == nClick.nbShowInterstitial) {

				//Chke that the interstitial is loaded 
				if(interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();


				}
				//compt
				nClick.mCount = 0;
			}
			nClick.mCount++;
			
		}
    }

/**
 * Uses the same counting as ShowIntAdmob, but shows the stored AppLovin ad through the dialog made
 * in onCreate.
 */
private void ShowIntapplovin() {
        if(nClick.nChoiceAds ==2)
        {
        	if (nClick.mCount == nClick.nbShowInterstitial)
            {
            	
            	
        		babeshowadsaplovin.showAndRender(babeloadedAdAplovin);

            	//compt
            	nClick.mCount = 0;
            }
        	nClick.mCount++;
        }
    }


	//********************FAN*************************
    private void ShowIntFan() {
        // Uses the same counting again and shows the Facebook interstitial that loadbabefan_int
        // created.
        if(nClick.nChoiceAds ==3)
        {
        	if (nClick.mCount == nClick.nbShowInterstitial)
            {
            	
            	babeloadfb_int.show();
            	
            	//compt
            	nClick.mCount = 0;
            }
        	nClick.mCount++;
        }
    }

    /**
     * Takes the placement id from Data.control and starts loading at once; the listener logs load
     * errors and loads again after each dismissal so ShowIntFan has a fresh ad.
     */
    private  void loadbabefan_int()
    {
   
        babeloadfb_int= new InterstitialAd(this,  Data.control.getBabe_idfan_int());

        babeloadfb_int.loadAd();

        babeloadfb_int.setAdListener(new AbstractAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                Log.d("adInterLog",adError.getErrorMessage());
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
	 * Finishes the activity but still counts the back press as a click, so leaving can also
	 * trigger an interstitial.
	 */
	@Override
	public void onBackPressed() {
		
		finish();
		ShowIntAdmob();
	    ShowIntapplovin();
	    ShowIntFan();
		
	}
	
}
