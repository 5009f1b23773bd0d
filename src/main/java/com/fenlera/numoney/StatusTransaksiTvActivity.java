/*
 * Presents a purchase result. onCreate takes the status, last balance, product name and time from
 * the Intent extras, fills four TextViews, and logs a "ScreenView" event with the screen name
 * "StatusTransaksiActivity" to Firebase Analytics. The time string is split into a date, rewritten
 * by convertString, and a clock time cut to eight characters, shown with a " WIB" suffix. The OK
 * button and the back key start MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and onResume and
 * onUserInteraction each restart TimerService with a fixed interval.
 */
package com.fenlera.numoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyRupiah;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatusTransaksiTvActivity extends AppCompatActivity {
    Button btn_ok;
    TextView tv_status,tv_saldo,tv_productName,tv_date;

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_transaksi_tv);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "StatusTransaksiActivity");
        analytic.logEvent("ScreenView", bundle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        String data = intent.getExtras().getString("data");
        String newSaldo = intent.getExtras().getString("lastSaldo");
        // getStringExtra and getExtras().getString read the same extras. Only the getExtras()
        // calls above require the Intent to carry a bundle at all.
        String productName = intent.getStringExtra("productName");
        String time = intent.getStringExtra("time");

        tv_status = findViewById(R.id.tv_status);
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_productName = findViewById(R.id.tv_tvname);
        tv_date = findViewById(R.id.tv_date);
        btn_ok = findViewById(R.id.btn_ok);

        tv_status.setText(data);
        tv_saldo.setText(TmoneyRupiah.convert(newSaldo));
        tv_productName.setText(productName);
        String[] sTanggal = time.split(" ");
        // substring(0, 8) keeps "HH:mm:ss" and drops any fractional seconds after it, so the part
        // after the space must be at least eight characters long.
        String waktu = sTanggal[1].substring(0, 8);
        String fixTgl = convertString(sTanggal[0]);
        tv_date.setText(fixTgl + "\n" + waktu + " WIB");

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusTransaksiTvActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Converts "yyyy-MM-dd" to "dd-MMMM-yyyy" using the default locale's full month name. Both
     * formatters are built anew on each call, and a ParseException leaves the result as "".
     */
    private String convertString(String fDate){
        String myFormat = "dd-MMMM-yyyy";

        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd");
        Date myDate = null;
        String finalDate = "";
        try {
            myDate = dateFormat.parse(fDate);
            SimpleDateFormat timeFormat = new SimpleDateFormat(myFormat);
            finalDate = timeFormat.format(myDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDate;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(StatusTransaksiTvActivity.this, MainActivity.class);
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

        // This runs on every resume, so returning from another screen restarts TimerService.
        // 1000*5*60 evaluates to 300000 and is passed under "key.interval".
        Intent iService = new Intent(getBaseContext(), TimerService.class);
        stopService(iService);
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
