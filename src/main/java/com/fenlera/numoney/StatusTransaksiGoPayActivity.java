/*
 * Shows the outcome of a transfer. onCreate pulls the status, owner name, timestamp and transfer
 * total from the Intent extras, writes them into the layout and logs a "ScreenView" event to
 * Firebase Analytics. The date part of the timestamp is rewritten by convertString, and its time
 * part is trimmed to seconds before display with a " WIB" suffix. Leaving by the OK button or the
 * back key reopens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, while onResume and onUserInteraction
 * restart TimerService with a fresh interval extra.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatusTransaksiGoPayActivity extends AppCompatActivity {
    Button btn_ok;
    /**
     * These fields are filled in onCreate from the extras "pemilik", "tanggal" and "totalTranfer",
     * so the key spelling must match what the sender puts in the Intent.
     */
    String data, tanggal, total, pemilik;
    TextView tv_status, tv_pemilik, tv_tanggal, tv_total,tv_saldo;

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_transaksi_gopay);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "StatusTransaksiGoPayActivity");
        analytic.logEvent("ScreenView", bundle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        String data = intent.getExtras().getString("data");
        pemilik = intent.getExtras().getString("pemilik");
        tanggal = intent.getExtras().getString("tanggal");
        total = intent.getExtras().getString("totalTranfer");
        data = intent.getExtras().getString("data");

        tv_status = findViewById(R.id.tv_status);
        tv_total = findViewById(R.id.tv_tranfer);
        tv_pemilik = findViewById(R.id.tv_pemilik);
        tv_tanggal = findViewById(R.id.tv_date);
        btn_ok = findViewById(R.id.btn_ok);

        // For input shaped like "yyyy-MM-dd HH:mm:ss.S", element 0 is the date and element 1
        // starts with the eight characters "HH:mm:ss". A timestamp without a space, or with a
        // shorter time part, throws here before anything is shown.
        String[] sTanggal = tanggal.split(" ");
        String waktu = sTanggal[1].substring(0, 8);
        String fixTgl = convertString(sTanggal[0]);
        tv_tanggal.setText(fixTgl + "\n" + waktu + " WIB");
        tv_pemilik.setText(pemilik);
        tv_status.setText(data);
        tv_total.setText(TmoneyRupiah.convert(total));

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusTransaksiGoPayActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(StatusTransaksiGoPayActivity.this, MainActivity.class);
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

    /**
     * A string that does not start with a parsable "yyyy-MM-dd" yields "" rather than an
     * exception. The date line then shows only the newline, the time and " WIB".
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
}
