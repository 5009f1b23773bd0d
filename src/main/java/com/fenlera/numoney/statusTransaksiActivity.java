/*
 * Shows the outcome screen after a transaction. It logs a screen view, then shows the "data" extra
 * as the status text and the "lastSaldo" extra converted by TmoneyRupiah.convert as the balance.
 * The OK button and the back key both return to MainActivity with FLAG_ACTIVITY_CLEAR_TOP. Each
 * resume and each user interaction stops TimerService and starts it again with a "key.interval"
 * extra, so the timer restarts while the user is active on this screen.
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
import com.fenlera.numoney.tool.TmoneyRupiah;

public class statusTransaksiActivity extends AppCompatActivity {

    private FirebaseAnalytics analytic;

    Button btn_ok;
    TextView tv_status, tv_saldo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_transaksi);

        analytic = FirebaseAnalytics.getInstance(statusTransaksiActivity.this);

        Bundle bundle = new Bundle();
        bundle.putString("ScreenName","StatusTransaksiActivity");
        analytic.logEvent("ScreenView",bundle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A single space leaves the toolbar title visually blank.
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // getExtras() returns null when the intent has no extras, so the caller must always supply
        // both "data" and "lastSaldo".
        final String data = intent.getExtras().getString("data");
        final String newSaldo = intent.getExtras().getString("lastSaldo");

        tv_status = findViewById(R.id.tv_status);
        tv_saldo = findViewById(R.id.tv_saldo);

        btn_ok = findViewById(R.id.btn_ok);

        tv_status.setText(data);
        tv_saldo.setText(TmoneyRupiah.convert(newSaldo));

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(statusTransaksiActivity.this,MainActivity.class);
                // If MainActivity is already in the task, the activities above it, including this
                // one, are cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed(){
        // super finishes this activity first; MainActivity is then started with the same clear-top
        // flag used by the OK button.
        super.onBackPressed();
        Intent intent = new Intent(statusTransaksiActivity.this, MainActivity.class);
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
        // Stopping before starting ends any running instance, so the service begins again with the
        // given interval.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval",300000);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on every touch or key event, so each interaction restarts the timer in the same way
        // as onResume does.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval",300000);
        intent.putExtras(bundle);
        startService(intent);
    }
}
