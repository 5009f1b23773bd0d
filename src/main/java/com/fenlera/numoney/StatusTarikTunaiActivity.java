/*
 * Confirms a successful cash withdrawal reservation and shows the receiverCode passed in by the
 * launching intent. Both the OK button and back return to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. Each resume and each user interaction restarts TimerService with a
 * 300000 ms interval.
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

public class StatusTarikTunaiActivity extends AppCompatActivity {
    private FirebaseAnalytics analytic;
    TextView tv_status, tv_harap_ingat, tv_gunakan_token,tv_expire,tv_kode;
    Button btn_ok;
    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_tarik_tunai);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "StatusTarikTunaiActivity");
        analytic.logEvent("ScreenView", bundle);
        // If the launching intent has no receiverCode extra, getStringExtra returns null and the
        // label reads "Kode Anda: null".
        code = getIntent().getStringExtra("receiverCode");

        tv_status           = findViewById(R.id.tv_status);
        tv_harap_ingat      = findViewById(R.id.tv_harap_ingat);
        tv_kode             = findViewById(R.id.tv_kode);
        tv_status.setText("Reservasi Tarik Tunai\n Anda berhasil!");
        tv_harap_ingat.setText("HARAP CATAT\n KODE TRANSAKSI TARIK TUNAI ANDA.");
        tv_kode.setText("Kode Anda: " + code);

        btn_ok              = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusTarikTunaiActivity.this,MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP means that, when a MainActivity is already in the task,
                // this screen and anything above it are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    /**
     * Back does not just finish this screen: it goes to MainActivity in the same clear-top way as
     * the OK button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,MainActivity.class);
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
        // Stop then start delivers the 60 × 1000 × 5 = 300000 ms interval to a freshly started
        // TimerService.
        Intent intent = new Intent(getBaseContext(),TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        int menit = (60 * 1000) * 5; //5 menit
        bundle.putInt("key.interval",menit);    //5 menit
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on every touch or key event, so each interaction restarts the service with the same
        // 300000 ms interval.
        Intent intent = new Intent(getBaseContext(),TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        int menit = (60 * 1000) * 5; //5 menit
        bundle.putInt("key.interval",menit);    //5 menit
        intent.putExtras(bundle);
        startService(intent);
    }


}
