/*
 * Shows the result of a Wi-Fi voucher purchase. onCreate reads the status text and remaining
 * balance from the launching intent, fills three read-only rows with the user name, password and
 * expiry time, and sends OK back to MainActivity. No code depends on the institution extra, so the
 * same rows appear whatever it holds. onResume and onUserInteraction restart TimerService with the
 * same interval extra on each return to the screen and each user event.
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

import java.util.ArrayList;
import java.util.HashMap;

public class StatusTransaksiVoucherWifiActivity extends AppCompatActivity {
    /**
     * input1 to input4 hold the values and textLayout1 to textLayout4 their labels; only the first
     * three rows are used here.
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
        setContentView(R.layout.activity_status_transaksi_voucher_wifi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName","StatusTransaksiVoucherWifiActivity");
        analytic.logEvent("ScreenView",bundle);

        Intent intent = getIntent();
        // getExtras() returns null when the caller put no extras, so at least one extra must be
        // present.
        String data = intent.getExtras().getString("data");
        final String newSaldo = intent.getExtras().getString("lastSaldo");
        institution = intent.getStringExtra("institution");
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

        tv_status.setText(data);
        tv_saldo.setText(TmoneyRupiah.convert(newSaldo));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusTransaksiVoucherWifiActivity.this,MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task, so
                // this screen leaves the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

            // These rows are filled every time. ExpiredTime is shown exactly as sent, with no date
            // reformatting, and any missing extra shows as an empty row.
            textLayout1.setText("User Name:");
            input1.setText(intent.getStringExtra("UserName"));
            textLayout2.setText("Password:");
            input2.setText(intent.getStringExtra("Password"));
            textLayout3.setText("Waktu Kadaluarsa:");
            input3.setText(intent.getStringExtra("ExpiredTime"));

            // GONE so the unused fourth row takes no space.
            textLayout4.setVisibility(View.GONE);
            input4.setVisibility(View.GONE);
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
        super.onUserInteraction();
        // Stops any running instance before restarting it with the interval extra;
        // onUserInteraction repeats this on every user event.
        Intent i = new Intent(getBaseContext(), TimerService.class);
        this.stopService(i);
        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        i.putExtras(b);
        startService(i);
    }
}
