/*
 * Shows the result screen after a payment. onCreate reads the status text, last balance, customer
 * name and timestamp from the launching Intent's extras, formats them into four TextViews and logs
 * a "ScreenView" event to Firebase Analytics. The OK button and the back key both return to
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP. onResume and each user interaction stop and then
 * restart TimerService with an interval extra, so the service starts afresh whenever the screen
 * returns or is touched.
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

public class StatusTransaksiFinpayActivity extends AppCompatActivity {
    Button btn_ok;
    TextView tv_status,tv_saldo,tv_custName,tv_date;

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_transaksi_finpay);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "StatusTransaksiActivity");
        analytic.logEvent("ScreenView", bundle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // The caller must supply the extras "data", "lastSaldo", "custName" and "date".
        // getExtras() assumes the Intent carries a bundle, and the split below assumes the date
        // string is present.
        String data = intent.getExtras().getString("data");
        String newSaldo = intent.getExtras().getString("lastSaldo");
        String custName = intent.getStringExtra("custName");
        String tanggal = intent.getStringExtra("date");

        tv_status = findViewById(R.id.tv_status);
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_custName = findViewById(R.id.tv_custname);
        tv_date = findViewById(R.id.tv_date);
        btn_ok = findViewById(R.id.btn_ok);

        tv_status.setText(data);
        tv_saldo.setText(TmoneyRupiah.convert(newSaldo));
        tv_custName.setText(custName);
        // The date is expected as a date part and a time part separated by a space. Input shaped
        // like "yyyy-MM-dd HH:mm:ss.S" splits into two pieces: the first goes through
        // convertString, and the first eight characters of the second keep just hours, minutes and
        // seconds.
        String[] sTanggal = tanggal.split(" ");
        String waktu = sTanggal[1].substring(0, 8);
        String fixTgl = convertString(sTanggal[0]);
        tv_date.setText(fixTgl + "\n" + waktu);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusTransaksiFinpayActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Reparses a "yyyy-MM-dd" string and renders it as "dd-MMMM-yyyy", which spells the month out
     * in full in the device's default locale. When parsing fails, the stack trace is printed and
     * the empty string is returned.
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
        Intent intent = new Intent(StatusTransaksiFinpayActivity.this, MainActivity.class);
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
