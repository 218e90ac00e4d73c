package galnerel.sdknew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdevo.tips.mod.MainActivity;
import com.ixdevo.tips.mod.R;

import java.security.SecureRandom;

import galnerel.sdknew.utils.Data;
import galnerel.sdknew.utils.RandomString;

public class CapcayActivity extends AppCompatActivity {
    TextView txtCapcay;
    EditText edtCapcay;
    ImageButton btnEnter;
    String strFirstPrefix = "json#";
    String lastPrefix = "#json";
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Data.control.getAdunit_inter() != null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(Data.control.getAdunit_inter());
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.platn_activity_capcay);
        txtCapcay = findViewById(R.id.txtCapcay);
        edtCapcay = findViewById(R.id.edtCapcay);
        btnEnter = findViewById(R.id.btnEnter);
        RandomString gen = new RandomString(4, new SecureRandom(), "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx");
        txtCapcay.setText(gen.nextString());
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edtCapcay.getText().toString().equalsIgnoreCase(txtCapcay.getText().toString())) {
                    startActivity(new Intent(CapcayActivity.this, MainActivity.class));
                    finish();
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "Wrong, try again", Toast.LENGTH_SHORT).show();
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        });
    }
}
