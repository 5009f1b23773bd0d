/*
 * Displays the result of a prepaid purchase that returns a token. The status text and token come
 * from the Intent extras, the token is spaced into four-character groups for reading, and the
 * balance view is hidden. A "ScreenView" event is logged to Firebase Analytics. The OK button and
 * the back key go to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and resuming or touching the
 * screen restarts TimerService with its interval extra.
 */
package com.fenlera.numoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.tool.TimerService;

public class StatusTransaksiLIstrikPrabayarActivity extends AppCompatActivity {
    Button btn_ok;
    TextView tv_status, tv_saldo, tv_token;
    StringBuilder s;

    private FirebaseAnalytics analytic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_transaksi_listrik_prabayar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "StatusPembayaranListrikActivity");
        analytic.logEvent("ScreenView", bundle);

        Intent intent = getIntent();
        String data = intent.getExtras().getString("data");
        String newSaldo = intent.getExtras().getString("lastSaldo");
        String token = intent.getExtras().getString("token");

        tv_status = findViewById(R.id.tv_status);
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_token = findViewById(R.id.tv_token);
        btn_ok = findViewById(R.id.btn_ok);

        // split the token into groups of four characters
        s = new StringBuilder(token);
        // The step is 5 because each inserted space shifts later characters right by one. A
        // 12-character token gets spaces at 4 and then 9, giving "1234 5678 9012". Since the loop
        // needs i < length, no trailing space is added when the length is a multiple of four, and
        // a token of four or fewer characters is left unchanged.
        for (int i = 4; i < s.length(); i += 5) {
            s.insert(i, " ");
        }

        tv_status.setText(data);
        tv_token.setText(s.toString());
        tv_saldo.setVisibility(View.GONE);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusTransaksiLIstrikPrabayarActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(StatusTransaksiLIstrikPrabayarActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();



    }


    @Override
    protected void onResume() {
        super.onResume();

        Intent iService = new Intent(getBaseContext(), TimerService.class);
        stopService(iService);
        // The service is stopped first and then started again, so each resume hands it the
        // interval 1000*5*60 = 300000 under "key.interval".
        Bundle b = new Bundle();
        b.putInt("key.interval", 1000*5*60);
        iService.putExtras(b);
        startService(iService);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Intent iService = new Intent(getBaseContext(), TimerService.class);
        stopService(iService);
        Bundle b = new Bundle();
        b.putInt("key.interval", 1000*5*60);
        iService.putExtras(b);
        startService(iService);
    }
}
