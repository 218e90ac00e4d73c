/*
 * Lists the bookmarks saved in the app's private bookmark.json file and opens the chosen one in
 * ArticlesAcvitiy. onCreate first prepares an interstitial for the ad network that
 * nClick.nChoiceAds selects (1 for AdMob, 2 for AppLovin). It then reads the whole file into a
 * JSONObject whose keys fill article and whose values fill heads, so both arrays share one index.
 * Tapping a row or pressing Back advances the nClick.mCount counter, which MainActivity also
 * drives, and shows an interstitial when the counter reaches nClick.nbShowInterstitial.
 */
package com.ixdevo.tips.mod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galnerel.sdknew.nClick;
import galnerel.sdknew.utils.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkActivity extends Activity {

	/**
	 * These lists are static, so they outlive the activity; onCreate clears both before refilling
	 * them so that reopening the screen adds no duplicates. listarticle holds the JSON keys and
	 * listheads the matching values.
	 */
	static List<String> listarticle = new ArrayList<String>();
	static List<String> listheads = new ArrayList<String>();
	/**
	 * Array copies of the lists, made at the end of onCreate; a list position indexes both arrays,
	 * so they must be filled together.
	 */
	String[] article;
	String[] heads;

	TextView txtTitle;
	AppLovinAd babeloadedAdAplovin;
	private AppLovinInterstitialAdDialog babeshowadsaplovin;
JSONObject jObject = null;

	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		// The AdMob interstitial is built only when an ad unit is configured and MainActivity has
		// not switched to StartApp; otherwise interstitialAd stays null, which ShowIntAdmob checks
		// for.
		if(nClick.nChoiceAds == 1){
		    if(Data.control.getAdunit_inter() != null){
                if (!MainActivity.useStartapp) {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(Data.control.getAdunit_inter());
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    // Loads a fresh ad after each close so one can be ready when the counter next
                    // reaches the threshold.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            requestNewInterstitial();
                        }
                    });
                }
            }

        }
		if(nClick.nChoiceAds == 2){
			babeshowadsaplovin = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
			AppLovinSdk.initializeSdk(this);
			// The loaded ad is kept in babeloadedAdAplovin for ShowIntapplovin; until adReceived
			// runs, that field is still null.
			AppLovinSdk.getInstance(this).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
				@Override
				public void adReceived(AppLovinAd ad) {
					babeloadedAdAplovin = ad;
				}
				@Override
				public void failedToReceiveAd(int errorCode) {
					Toast.makeText(getBaseContext(), "alert configuration", Toast.LENGTH_SHORT).show();
				}
			});
		}

		

		txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText("Bookmark");
        try {
            // MainActivity writes "{}" to this same internal-storage path on first run when the
            // file is absent.
            String jsonLocation = getFilesDir().getPath()+"/bookmark.json";

            File f = new File(jsonLocation);
            String str = "";
            FileInputStream stream = new FileInputStream(f);
            try {

                FileChannel fc = stream.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset
                // into one string.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
                        fc.size());
                str = Charset.defaultCharset().decode(bb).toString();

            } finally {
                stream.close();
            }

            jObject = new JSONObject(str);

        } catch (Exception e){
            jObject = null;
        }

        // An unreadable or malformed bookmark file is shown as an empty list
        if (jObject == null) {
            jObject = new JSONObject();
        }

        Iterator keys = jObject.keys();
        article = null;
        this.heads = null;

        listarticle.clear();
        listheads.clear();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			this.listarticle.add(key);
			// jObject.get throws only for a key that is absent, and each key here comes from
			// keys(), so every key gets a matching head in practice.
			try {
				Object value = jObject.get(key);
				listheads.add(value.toString());
			} catch (JSONException e) {
			}
		}
		article = listarticle.toArray(new String[listarticle.size()]);
		heads = listheads.toArray(new String[listheads.size()]);

		ListView lv = (ListView) findViewById(R.id.mylist);
		if(heads!=null){
			lv.setAdapter(new CAdapter(BookmarkActivity.this, R.layout.row,heads));
		}

		// Sends the head as the title and the key as the url, then advances both ad counters; only
		// the helper that matches nChoiceAds acts.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(BookmarkActivity.this, ArticlesAcvitiy.class);
				i.putExtra("title", heads[position]);
				i.putExtra("url", article[position]);
				startActivity(i);
				
				ShowIntAdmob();
				ShowIntapplovin();

			}
		});

	}

	/**
	 * Builds each row from the activity's heads array rather than the objects argument, and
	 * inflates a new view on every call without reusing convertView.
	 */
	public class CAdapter extends ArrayAdapter<String> {
		Context ctx;
		public CAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, R.layout.row, heads);
			ctx = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.row, parent, false);

			TextView names = (TextView) row.findViewById(R.id.name);
			names.setText(heads[position]);
			LinearLayout ll = (LinearLayout) row.findViewById(R.id.ll);
			// The first row gets the rounded-top background and the last row the rounded-bottom
			// one. With a single bookmark, position 0 takes the first branch, so only the top is
			// rounded. Middle rows keep the layout's own background.
			if (position == 0) {
				ll.setBackgroundResource(R.drawable.ic_graphic_round_top);
			} else if (position == heads.length - 1) {
				ll.setBackgroundResource(R.drawable.ic_graphic_round_bottom);
			}
			return row;
		}
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Counts taps in the shared nClick.mCount. With nbShowInterstitial 3 and mCount starting at 0,
	 * calls one to three raise it to 3. The fourth call matches, shows the ad if one is loaded,
	 * resets the count to 0 and then increments it to 1, so from then on every third call shows an
	 * ad.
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
     * Counts taps the same way as ShowIntAdmob but for AppLovin; showAndRender gets whatever ad
     * the load listener stored.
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
	 * Closes the screen and still counts the Back press toward the interstitial threshold.
	 */
	@Override
	public void onBackPressed() {
		finish();
		ShowIntAdmob();
		ShowIntapplovin();
	}
}
