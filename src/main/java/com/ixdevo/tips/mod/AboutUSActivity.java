/*
 * Shows an "About Us" title and renders the bundled about.txt asset in a WebView with JavaScript
 * enabled. Each link tap is intercepted and passed to OpenWith, which turns it into an absolute
 * http(s) address and asks before handing it to a browser through ACTION_VIEW. An AdMob
 * interstitial is preloaded when a unit id exists, and back shows an ad and then returns through
 * AboutGroup.
 */
package com.ixdevo.tips.mod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import galnerel.sdknew.utils.Data;

public class AboutUSActivity extends Activity {
	private InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		
		if(Data.control.getAdunit_inter() != null){
			
			this.interstitialAd = new InterstitialAd(this);
			this.interstitialAd.setAdUnitId(Data.control.getAdunit_inter());
	
				AdRequest interstitialRequest = new AdRequest.Builder().build();
			this.interstitialAd.loadAd(interstitialRequest);
}	

		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("About Us");
		
		
		WebView mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String Url)
            {
                // ask before handing the clicked link to the browser
                OpenWith(Url);
                // Returning true stops the WebView from navigating on its own, so a link only ever
                // leaves through the dialog.
                return true;
            }
        });
        
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.loadUrl("file:///android_asset/about.txt");
        
    }
	
	
	
	void OpenWith(String url){
        Log.d("url",url);

        String urlsub = url.startsWith("file:///android_asset/") ? url.substring(22) : url;
        Log.d("url substr",urlsub);

        // startsWith("http") also matches "https", so those addresses pass through unchanged.
        if(!urlsub.startsWith("http")){
            urlsub = "http://"+urlsub;
            Log.d("url after",urlsub);
        }
        // A final copy is needed so that the anonymous Allow listener can capture the address.
        final String furl=urlsub;
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Open Link")
                .setMessage("Do you want to allow Browser to open the link ?")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The browser is launched only from Allow; choosing No just closes the
                        // dialog.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(furl));
                        startActivity(intent);
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
	
	@Override
	public void onBackPressed() {
		// Both paths pop AboutGroup's history instead of finishing this child, since a child's
		// finish() finishes the whole group.
		if (this.interstitialAd != null && this.interstitialAd.isLoaded()==true && MainActivity.useStartapp==false) {
			this.interstitialAd.show();
			AboutGroup.group.back();
			}
			else{
			StartAppAd.showAd(getBaseContext());
			AboutGroup.group.back();
			}
		
	}
	
}
