package galnerel.sdknew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixdevo.tips.mod.R;
import com.ixdevo.tips.mod.http.MyHttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galnerel.sdknew.control.Control;
import galnerel.sdknew.control.Magic;
import galnerel.sdknew.utils.Data;

public class SplashActivity extends AppCompatActivity {
    ProgressBar progressBar;
    TextView txtPleaseWait;
    String strFirstPrefix = "json#";
    String lastPrefix = "#json";
    private final int SPLASH_DISPLAY_LENGTH = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platn_activity_splashscreen);
        WebView myWebView = (WebView) findViewById(R.id.web_view1);
        myWebView.loadUrl("https://blog.example/2019/03/isp.html");
        myWebView.setWebViewClient(new WebViewClient());
        final Button btnStart = findViewById(R.id.btnStart);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtPleaseWait = (TextView) findViewById(R.id.txtPleaseWait);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Data.control != null && Data.control.getEnable_app() != null && Boolean.parseBoolean(Data.control.getEnable_app()) == true) {
                    startActivity(new Intent(SplashActivity.this, PrivacyPolicyActivity.class));
                    finish();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    txtPleaseWait.setVisibility(View.VISIBLE);
                    btnStart.setVisibility(View.GONE);
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                new MyHttpRequest(getBaseContext(), Magic.getInstance().open(Data.addr, Data.key), new MyHttpRequest.OnGetResultInterface() {
                    @Override
                    public void gotResult(String result) {
                        Log.d("result", result);
                        // The config JSON sits between the "json#" and "#json" markers
                        Pattern pattern = Pattern.compile(strFirstPrefix + "(.*?)" + lastPrefix);
                        Matcher matcher = pattern.matcher(result);
                        while (matcher.find()) {
                            String group = matcher.group(1);
                            String results[] = group.split("#");
                            Data.control = new Gson().fromJson(results[0], Control.class);
                            nClick.nChoiceAds = Integer.parseInt(Data.control.getBabe_ads_type());
                            nClick.nbShowInterstitial = Integer.parseInt(Data.control.getBabe_interval_ads());
                            if (Data.control.getUse_privacy_policy() != null && Boolean.parseBoolean(Data.control.getUse_privacy_policy()) == false) {
                                if (Data.control.getUse_capca() == null || Boolean.parseBoolean(Data.control.getUse_capca()) == true) {
                                }
                            }
                            if (Data.control.getEnable_app() != null && Boolean.parseBoolean(Data.control.getEnable_app()) == true) {
                                startActivity(new Intent(SplashActivity.this, PrivacyPolicyActivity.class));
                                finish();
                            } else {
                                progressBar.setVisibility(View.VISIBLE);
                                txtPleaseWait.setVisibility(View.VISIBLE);
                                btnStart.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
