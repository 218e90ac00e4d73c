/*
 * Shows one article asset as HTML in a WebView, or, for a PDF, in a viewer that replaces the
 * layout, and offers share and bookmark actions for it. onCreate reads nClick.nChoiceAds (1, 2 or
 * 3) to set up one ad network's banner or native view and interstitial, then reads the asset text
 * for sharing and displays the content. Bookmarks are a JSON object in bookmark.json under the app
 * files directory, keyed by asset url with the title as value. checkBookmark loads it when the
 * screen opens and toggleBookmark writes back the changed object, both through jObject and the
 * static isBookmarked flag. On back, the activity finishes and the interstitial helper for the
 * chosen network may show an ad, driven by the shared counter nClick.mCount.
 */
package com.ixdevo.tips.mod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.viewer.QPDFViewerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.NoSuchElementException;
import java.util.Scanner;

import galnerel.sdknew.PrivacyPolicyActivity;
import galnerel.sdknew.nClick;
import galnerel.sdknew.utils.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesAcvitiy extends Activity {

    String url_shr="", img_shr="", body_shr, title_shr;
    /**
     * These are static, so all instances share them; each is overwritten only when its source
     * string is non-empty.
     */
    public static String url_share ="", img_share ="", body_share ="", title_share ="";
    String url;
    ImageView imgbookmark, share;
    ProgressBar loading;
    /**
     * The bookmark map. It is null until checkBookmark parses the file or toggleBookmark creates
     * an empty object.
     */
    JSONObject jObject=null;
    /**
     * 1 when the current url is a key in jObject, 0 otherwise; toggleBookmark receives it to
     * choose between adding and removing.
     */
    static int isBookmarked;
    static String[] titleArray;
    static int[] urlArray;
    String[] Carticle=Constant.ARTICLE_URLS;
    String banner="",inters="";
    String strFirstPrefix = "json#";
    String lastPrefix = "#json";

    /**
     * Used only in mode 2: the dialog is built in onCreate and shows the ad stored in
     * babeloadedAdAplovin.
     */
    private AppLovinInterstitialAdDialog babeshowadsaplovin;
    AppLovinAd babeloadedAdAplovin;

    /**
     * Log tag for the banner listener, taken from PrivacyPolicyActivity's simple name.
     */
    private final String TAG = PrivacyPolicyActivity.class.getSimpleName();
    InterstitialAd babeloadfb_int;
    private TemplateView iklannative33;
    private RelativeLayout iklanfb_bnr;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Assigned only in loadbabefan_bnr50 (mode 3); onDestroy destroys it when set.
     */
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article);

        // Both ad containers are looked up in every mode, but each mode makes only its own
        // visible.
        iklannative33 = findViewById(R.id.my_template33);
        iklanfb_bnr = findViewById(R.id.fb_ad_banner_50);

        // Mode 1: the native template stays visible while loading and is hidden if the load fails.
        if (nClick.nChoiceAds == 1) {
            iklannative33.setVisibility(View.VISIBLE);
            new AdLoader.Builder(this, Data.control.getAdunit_native())
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // The native ad is drawn with a default style built with no options.
                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                            TemplateView template = findViewById(R.id.my_template33);
                            template.setStyles(styles);
                            template.setNativeAd(unifiedNativeAd);

                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            iklannative33.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            iklannative33.setVisibility(View.VISIBLE);
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build()
                    .loadAd(new AdRequest.Builder().build());
            // The interstitial is built only when a unit id exists, so ShowIntAdmob and
            // requestNewInterstitial both check it for null.
            if (Data.control.getAdunit_inter() != null) {
                interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                interstitialAd.setAdUnitId(Data.control.getAdunit_inter());
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                    }
                });
            }
        }

        if (nClick.nChoiceAds == 2) {
            babeshowadsaplovin = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
            AppLovinAdView adView = (AppLovinAdView) findViewById(R.id.banner_applovin);
            adView.setVisibility(View.VISIBLE);
            adView.loadNextAd();
            /// interstitial ads
            AppLovinSdk.initializeSdk(this);
            // The received ad is kept for ShowIntapplovin. A failure only shows a toast and leaves
            // babeloadedAdAplovin unchanged, null if nothing arrived yet.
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
        // Mode 3 loads both the banner and the interstitial.
        if (nClick.nChoiceAds == 3) {
            loadbabefan_bnr50();
            loadbabefan_int();
        }

        if (nClick.nChoiceAds == 1) {
            banner = Data.control.getAdunit_banner();
            inters = Data.control.getAdunit_inter();
            // The Admob interstitial is set up only when ads mode is unset or "admob".
            // requestNewInterstitial loads the other field, interstitialAd, when it was created
            // above (only when an interstitial unit id exists).
            if (Data.control.getAds_mode() == null || Data.control.getAds_mode().equals("admob")) {
                mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                mInterstitialAd.setAdUnitId(inters);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }
                });
                requestNewInterstitial();
            }
        }

        imgbookmark = (ImageView) findViewById(R.id.imgbookmark);
        share = (ImageView) findViewById(R.id.share);
        loading = (ProgressBar) findViewById(R.id.loading);
        // The url extra must be an asset url, since the fixed prefix is stripped below to open the
        // asset.
        url = getIntent().getExtras().getString("url");

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getExtras().getString("title"));


        try {
            InputStream is = this.getAssets().open(url.replace("file:///android_asset/", ""));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            body_shr = new String(buffer);
        } catch (IOException e) {
            // A failed asset read stops onCreate with an unchecked exception.
            throw new RuntimeException(e);
        }

        // Converts the HTML to plain text so the shared body carries no tags.
        body_shr=Html.fromHtml(body_shr).toString();

        // For a PDF the layout is replaced by the viewer showing that asset. The asset text read
        // above still becomes the share body.
        if (url.endsWith("pdf")) {
            // The viewer is given the activity before it becomes the content view.
            QPDFViewerView qpdfViewerView = new QPDFViewerView(this);
            qpdfViewerView.setActivity(this);
            this.setContentView(qpdfViewerView);
            InputStream pdfFileIS = null;
            try {
                pdfFileIS = getResources().getAssets().open(url.replace("file:///android_asset/", ""));
                // Open or parse errors are only printed; the viewer then has no document.
                qpdfViewerView.setDocument(new PDFDocument(pdfFileIS, null));
            } catch (PDFException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            WebView webview = (WebView) findViewById(R.id.webview);
            // JavaScript is on and pages without a declared encoding are read as UTF-8.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDefaultTextEncodingName("utf-8");
            webview.setWebViewClient(new WebViewClient()
            {
                // Every link navigation inside the page is passed to OpenWith; returning true
                // stops the WebView from loading it itself.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    OpenWith(url);
                    return true;
                }
            });
            webview.getSettings().setPluginState(WebSettings.PluginState.ON);
            webview.loadUrl(url);
        }

        // The title is read again for the share text and as the bookmark value.
        title_shr= getIntent().getExtras().getString("title");

        try{
            // The fields are encoded in this order: body, title, url, image. A missing title extra
            // makes title_shr null, so equals throws and the catch below skips the url and image
            // fields, while body_share is already set.
            if(!body_shr.equals("")) {
                body_share = URLEncoder.encode(body_shr, "UTF-8");
            }
            if(!title_shr.equals("")) {
                title_share = URLEncoder.encode(title_shr, "UTF-8");
            }

            if(!url_shr.equals("")) {
                url_share = URLEncoder.encode(url_shr, "UTF-8");
            }
            if(!img_shr.equals("")) {
                img_share = URLEncoder.encode(img_shr, "UTF-8");
            }
        }catch(Exception e)
        {

        }

        // The numeric ids given here are the actionId values matched in the click listener below.
        ActionItem facebook = new ActionItem(1, "Share via Facebook");

        ActionItem twitter = new ActionItem(2, "Share via Twitter");

        ActionItem sms = new ActionItem(3, "Share via SMS");


        //create quickaction dialog and add 3 items
        final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);
        quickAction.addActionItem(facebook);
        quickAction.addActionItem(twitter);
        quickAction.addActionItem(sms);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                //actionId is the same as new ActionItem(1, "Share via Facebook") 1, 2, 3 etc
                if(actionId == 1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Facebook share: the encoded title, body, url and image fill the title,
                        // summary, url and first image parameters.
                        intent.setData(Uri.parse("https://www.facebook.com/sharer/sharer.php?s=100&p%5Btitle%5D="+title_share+"&p%5Bsummary%5D="+body_share+"&p%5Burl%5D="+url_share+"&p%5Bimages%5D%5B0%5D="+img_share+"&"));
                        startActivity(intent);

                }
                else if(actionId == 2) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Twitter share sends only the encoded body as the text parameter.
                    intent.setData(Uri.parse("https://twitter.com/intent/tweet?url=&text="+body_share));
                    startActivity(intent);
                }
                else if(actionId == 3) {
                    // The SMS body is the plain, unencoded text, since it travels as an intent
                    // extra and not in a URL.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("sms_body", body_shr);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(sendIntent);
                }
            }
        });

        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });


        // The share icon opens the popup anchored at the tapped view.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quickAction.show(view);
            }
        });



        // Bookmark state loads in the background; the icon stays hidden behind the progress bar
        // until it finishes.
        new checkBookmark().execute();

        imgbookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current flag: 0 adds this url, any other value removes it.
                new toggleBookmark().execute(isBookmarked);
            }
        });

    }

    void OpenWith(String url)
    {
        Log.d("url", url);

        if (url.startsWith("file:///android_asset/")) url = url.substring(22);
        Log.d("url substr",url);
        if(!url.startsWith("http"))
        {
            url="http://"+url;
            Log.d("url after",url);
        }
        // The dialog listener needs a final copy of the rewritten url.
        final String furl=url;

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Open Link")
                .setMessage("Do you want to allow Browser to open the link ?")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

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

    String convertStreamToString(InputStream is) {
        try {
            return new Scanner(is).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Adds or removes the current url in the bookmark map and rewrites the whole file; the
     * parameter is the flag value at the time of the click.
     */
    public class toggleBookmark extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Shows the progress bar in place of the icon so it cannot be tapped while the task
            // runs.
            if (!loading.isShown()) {
                loading.setVisibility(View.VISIBLE);
                imgbookmark.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Adding creates a fresh object when checkBookmark found no readable file, so the
            // first bookmark starts a new map.
            if (params[0]==0) {
                try {
                    if (jObject == null) {
                        jObject = new JSONObject();
                    }
                    jObject.put(url, title_shr);
                    isBookmarked = 1;
                } catch (JSONException e) {

                }
            }
            else {
                // Removal needs jObject to be non-null.
                jObject.remove(url);
                isBookmarked = 0;
            }

            try {
                // The whole map is written again on each toggle. Write errors are ignored, so the
                // icon still changes according to the flag.
                FileWriter file = new FileWriter(getFilesDir().getPath() + "/bookmark.json");
                file.write(jObject.toString());
                file.flush();
                file.close();
            } catch (IOException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Reset to the unbookmarked icon first, then switch to the bookmarked one when the
            // flag is 1.
            imgbookmark.setImageResource(R.drawable.fav);
            if (isBookmarked == 1) {
                imgbookmark.setImageResource(R.drawable.faved);
            }
            loading.setVisibility(View.GONE);
            imgbookmark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads bookmark.json into jObject; onPostExecute then sets the icon and flag for the current
     * url.
     */
    public class checkBookmark extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (!loading.isShown()) {
                loading.setVisibility(View.VISIBLE);
                imgbookmark.setVisibility(View.GONE);
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                File f = new File(getFilesDir().getPath() + "/bookmark.json");

                FileInputStream stream = new FileInputStream(f);
                String jsonStr=null;
                try {
                    FileChannel fc = stream.getChannel();
                    // The file is memory-mapped read-only over its full size and decoded with the
                    // platform default charset.
                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    jsonStr = Charset.defaultCharset().decode(bb).toString();
                }
                finally {
                    stream.close();
                }
                jObject = new JSONObject(jsonStr);
            }
            catch (Exception e) {
                // A missing file, a read error or invalid JSON all leave jObject null, so the
                // first add starts an empty map.
                jObject=null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            imgbookmark.setImageResource(R.drawable.fav);
            // the flag is static, so clear any state left by a previously opened article
            isBookmarked = 0;

            try {
                // getString throws when the url is not a key, and a null jObject throws too;
                // either way the catch leaves the flag at 0 and the icon unbookmarked.
                if (jObject.getString(url) != null) {
                    imgbookmark.setImageResource(R.drawable.faved);
                    isBookmarked = 1;
                }
            }
            catch (Exception e) {

            }
            loading.setVisibility(View.GONE);
            imgbookmark.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onDestroy() {
        // Only this field, the banner from loadbabefan_bnr50, is destroyed. The AppLovin banner
        // found in onCreate is a local variable.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Loads into interstitialAd, not mInterstitialAd, and does nothing when no interstitialAd was
     * built. It is called again after each close so the next show has an ad ready.
     */
    private void requestNewInterstitial() {
        // A fresh request is built on each call.
        AdRequest adRequest = new AdRequest.Builder().build();
        if (interstitialAd != null) interstitialAd.loadAd(adRequest);
    }
    /**
     * Counts back presses in the static nClick.mCount, shared across screens, and shows an ad when
     * it reaches nClick.nbShowInterstitial. With nbShowInterstitial 3 and mCount starting at 0,
     * presses see 0, 1 and 2, then 3 shows the ad and the counter is reset to 0 and raised to 1.
     * After that an ad shows on every third press.
     */
    private void ShowIntAdmob() {
        if (nClick.nChoiceAds == 1) {
            if (nClick.mCount == nClick.nbShowInterstitial) {
                // The counter resets even when no ad is loaded, so that turn is skipped and not
                // retried.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();

                }
                nClick.mCount = 0;
            }
            nClick.mCount++;
        }
    }

    private void ShowIntapplovin() {
        if (nClick.nChoiceAds == 2) {
            if (nClick.mCount == nClick.nbShowInterstitial) {
                // Shows the stored AppLovin ad; the dialog exists only when mode 2 ran in
                // onCreate.
                babeshowadsaplovin.showAndRender(babeloadedAdAplovin);
                nClick.mCount = 0;
            }
            nClick.mCount++;
        }
    }
    private void ShowIntFan() {
        if (nClick.nChoiceAds == 3) {
            if (nClick.mCount == nClick.nbShowInterstitial) {
                // The interstitial field here is set only by loadbabefan_int in mode 3.
                babeloadfb_int.show();
                nClick.mCount = 0;
            }
            nClick.mCount++;
        }
    }
    /**
     * Builds a 50-high Facebook banner for the unit id from Data.control, adds it to the container
     * and loads it. It is stored in the adView field so onDestroy can release it; its listener
     * only logs.
     */
    private void loadbabefan_bnr50() {
        iklanfb_bnr.setVisibility(View.VISIBLE);
        adView = new com.facebook.ads.AdView(this, Data.control.getBabe_idfan_bnr(), AdSize.BANNER_HEIGHT_50);
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                Log.d(TAG, "Banner ad is loaded.");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Banner ad is clicked.");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Banner ad is displayed.");
            }
        };
        adView.setAdListener(adListener);

        // This is the same container as iklanfb_bnr, looked up again by id.
        RelativeLayout adContainer = findViewById(R.id.fb_ad_banner_50);
        adContainer.addView(adView);
        adView.loadAd();
    }
    /**
     * Starts the interstitial load and then attaches a listener that logs errors and reloads after
     * each dismissal.
     */
    private void loadbabefan_int() {
        babeloadfb_int = new InterstitialAd(this, Data.control.getBabe_idfan_int());
        babeloadfb_int.loadAd();
        final AbstractAdListener adListener = new AbstractAdListener() {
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
                // Reloading after dismissal keeps an ad ready for the next show.
                babeloadfb_int.loadAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
            }
        };
        // Attach the listener
        babeloadfb_int.setAdListener(adListener);
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then calls all three helpers; only the one matching nChoiceAds acts and
        // moves the shared counter.
        finish();
        ShowIntAdmob();
        ShowIntapplovin();
        ShowIntFan();
    }
}
