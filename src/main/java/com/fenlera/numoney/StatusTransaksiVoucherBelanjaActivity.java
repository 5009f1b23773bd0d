/*
 * Shows the result of a shopping voucher purchase. onCreate reads the status text, remaining
 * balance and institution from the launching intent, fills read-only detail rows and sends the OK
 * button back to MainActivity. onResume and onUserInteraction both stop and restart TimerService
 * with the same interval extra, so each return to the screen and each user event gives it a fresh
 * start. convertString reformats the expiry date that the Indomaret branch shows.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StatusTransaksiVoucherBelanjaActivity extends AppCompatActivity {
    /**
     * input1 to input4 hold the values and textLayout1 to textLayout4 their label text; rows are
     * addressed by number so each institution can relabel or hide them.
     */
    TextView tv_status,tv_saldo,tv_token,input1,input2,input3,input4,textLayout1,textLayout2,textLayout3,textLayout4;
    Button btn_ok;
    StringBuilder s;
    String institution;
    private FirebaseAnalytics analytic;
    ArrayList<HashMap<String, String>> addInfo = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_transaksi_voucher_belanja);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName","StatusTransaksiVoucherBelanjaActivity");
        analytic.logEvent("ScreenView",bundle);

        Intent intent = getIntent();
        // getExtras() returns null when the caller put no extras, so at least one extra must be
        // present; a missing data or lastSaldo key only yields null.
        String data = intent.getExtras().getString("data");
        final String newSaldo = intent.getExtras().getString("lastSaldo");
        institution = intent.getStringExtra("institution");
        addInfo = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("addInfo");

        tv_status = findViewById(R.id.tv_status);
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_token = findViewById(R.id.tv_token);
        btn_ok = findViewById(R.id.btn_ok);
        input1 = findViewById(R.id.input_1);
        input2 = findViewById(R.id.input_2);
        input3 = findViewById(R.id.input_3);
        input4 = findViewById(R.id.input_4);
        textLayout1 = findViewById(R.id.input_1_layout);
        textLayout2 = findViewById(R.id.input_2_layout);
        textLayout3 = findViewById(R.id.input_3_layout);
        textLayout4 = findViewById(R.id.input_4_layout);

        // Disabled so the voucher details are shown but cannot be edited.
        input1.setEnabled(false);
        input2.setEnabled(false);
        input3.setEnabled(false);
        input4.setEnabled(false);

        tv_status.setText(data);
        tv_saldo.setText(TmoneyRupiah.convert(newSaldo));

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusTransaksiVoucherBelanjaActivity.this,MainActivity.class);
                // CLEAR_TOP finishes the activities stacked above an existing MainActivity in the
                // task, so OK removes this status screen rather than leaving it underneath.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // institution must be non-null because equalsIgnoreCase is called on it; for any other
        // value the rows keep the labels and visibility set in the layout.
        if(institution.equalsIgnoreCase("Indomaret")){
            textLayout1.setText("Kode Voucher");
            input1.setText(intent.getStringExtra("kodeVoucher"));
            String tgl = convertString(intent.getStringExtra("tanggalKadaluarsa"));
            textLayout2.setText("Pass");
            input2.setText(tgl);

            // GONE rather than INVISIBLE so the unused rows take no space.
            textLayout3.setVisibility(View.GONE);
            input3.setVisibility(View.GONE);
            textLayout4.setVisibility(View.GONE);
            input4.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent i = new Intent(getBaseContext(), TimerService.class);
        this.stopService(i);
        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        i.putExtras(b);
        startService(i);
    }

    @Override
    public void onUserInteraction() {
        // The framework calls this for every touch, key or trackball event, so the same
        // stop-and-start as onResume runs on each interaction.
        super.onUserInteraction();
        Intent i = new Intent(getBaseContext(), TimerService.class);
        this.stopService(i);
        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        i.putExtras(b);
        startService(i);
    }

    /**
     * Parses fDate as yyyy-MM-dd and rewrites it as two-digit day, full month name in the default
     * locale and four-digit year, joined by dashes. SimpleDateFormat is lenient by default, so
     * out-of-range fields roll over instead of failing. On ParseException the stack trace is
     * printed and an empty string is returned.
     */
    private String convertString(String fDate) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        String myDate = "";

        try {
            Date date = myFormat.parse(fDate);
            SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMMM-yyyy");
            myDate = timeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return myDate;
    }
}
