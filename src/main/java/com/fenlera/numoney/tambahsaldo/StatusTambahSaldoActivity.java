/*
 * Displays the result of a successful top-up request: the payment code from the "code" extra, made
 * selectable so it can be copied, and an expiry time built from the "time" extra. One button opens
 * CaraTambahSaldoActivity with "fromSaldo" set to true, and the other returns to MainActivity. The
 * back key is ignored. Each resume and each touch restarts TimerService with a fresh interval,
 * just as TambahSaldoActivity does.
 */
package com.fenlera.numoney.tambahsaldo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.CaraTambahSaldoActivity;
import com.fenlera.numoney.MainActivity;
import com.fenlera.numoney.R;
import com.fenlera.numoney.tool.TimerService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StatusTambahSaldoActivity extends AppCompatActivity {

    Button btn_disini, btn_tambah_saldo;
    TextView tv_code, tv_expired;
    private FirebaseAnalytics analytic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_tambah_saldo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "StatusTambahSaldoActivity");
        analytic.logEvent("ScreenView", bundle);

        Intent intent = this.getIntent();
        tv_code = findViewById(R.id.tv_code);

        tv_code.setTextIsSelectable(true);
        tv_expired = findViewById(R.id.tv_expired);
        btn_disini = findViewById(R.id.btn_disini);
        btn_tambah_saldo = findViewById(R.id.btn_tambah_saldo);

        // HH is a 24-hour clock, so an expiry at 1 p.m. prints as 13:00:00, in the device's
        // default time zone and locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // cal starts at the current moment. The "time" extra must be a whole number of minutes,
        // because a null or non-numeric value makes Integer.parseInt throw here in onCreate.
        Calendar cal = Calendar.getInstance();

        // The code expires the server's timeout_duration (the "time" extra, in minutes) after this
        // screen is first created. For example, 180 opened at 10:00:00 shows 13:00:00. The
        // layout's freezesText keeps the shown time when the activity is recreated.
        cal.add(Calendar.MINUTE, Integer.parseInt(intent.getStringExtra("time")));
        tv_code.setText(intent.getStringExtra("code"));
        tv_expired.setText("Expired pada: " + dateFormat.format(cal.getTime()));
        btn_disini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusTambahSaldoActivity.this, CaraTambahSaldoActivity.class);
                intent.putExtra("fromSaldo",true);
                startActivity(intent);
            }
        });
        btn_tambah_saldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusTambahSaldoActivity.this, MainActivity.class);
                // CLEAR_TOP closes the activities above an existing MainActivity in the task,
                // including this one, so the top-up screens are not left on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
    }

    /**
     * Left empty so the back key does nothing, which keeps the user on this screen until they tap
     * one of the two buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping before starting restarts TimerService, so its 300000 ms (five-minute) interval
        // begins again each time the screen comes back.
        Intent services = new Intent(getBaseContext(),TimerService.class);

        stopService(services);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000); //interval in milliseconds
        services.putExtras(bundle);
        startService(services);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The same restart runs on every touch or key event, so the interval is counted from the
        // user's last interaction.
        Intent services = new Intent(getBaseContext(),TimerService.class);

        stopService(services);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000); //interval in milliseconds
        services.putExtras(bundle);
        startService(services);
    }
}
