/*
 * Shows the result of a game voucher purchase. onCreate reads the status text, remaining balance
 * and institution from the launching intent. It then runs one branch per institution, which
 * relabels up to three detail rows, fills them from that institution's own extra keys and hides
 * the rest. The OK button returns to MainActivity with the task cleared above it. onResume and
 * onUserInteraction restart TimerService with the same interval extra on each return to the screen
 * and each user event.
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

public class StatusTransaksiVoucherGameActivity extends AppCompatActivity {
    /**
     * input1 to input4 hold the values and textLayout1 to textLayout4 their labels; each
     * institution branch relabels or hides these rows by number.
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
        setContentView(R.layout.activity_status_transaksi_voucher_game);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName","StatusTransaksiVoucherGameActivity");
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
                Intent intent = new Intent(StatusTransaksiVoucherGameActivity.this,MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task, so
                // this screen does not stay on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Matching ignores case and needs institution to be non-null. The branches are tried in
        // order and at most one runs. An institution that matches none keeps the layout's default
        // labels and shows all four rows.
        if(institution.equalsIgnoreCase("Garena")){
            textLayout1.setText("Kode Voucher:");
            // getStringExtra gives null for a missing key, which TextView shows as empty, so an
            // absent voucher field leaves a blank row rather than failing.
            input1.setText(intent.getStringExtra("kodeVoucher"));
            textLayout2.setText("Pass:");
            input2.setText(intent.getStringExtra("Pass"));

            textLayout3.setVisibility(View.GONE);
            input3.setVisibility(View.GONE);
            textLayout4.setVisibility(View.GONE);
            input4.setVisibility(View.GONE);
        }
        else if(institution.equalsIgnoreCase("Steam")){
            textLayout1.setText("Kode Voucher:");
            input1.setText(intent.getStringExtra("kodeVoucher"));

            textLayout2.setVisibility(View.GONE);
            input2.setVisibility(View.GONE);
            textLayout3.setVisibility(View.GONE);
            input3.setVisibility(View.GONE);
            textLayout4.setVisibility(View.GONE);
            input4.setVisibility(View.GONE);
        }
        else if(institution.equalsIgnoreCase("Gemscool")){
            textLayout1.setText("Serial Number:");
            input1.setText(intent.getStringExtra("serialNumber"));
            textLayout2.setText("Voucher Code:");
            input2.setText(intent.getStringExtra("voucherCode"));

            textLayout3.setVisibility(View.GONE);
            input3.setVisibility(View.GONE);
            textLayout4.setVisibility(View.GONE);
            input4.setVisibility(View.GONE);
        }
        else if(institution.equalsIgnoreCase("Megaxus")){
            textLayout1.setText("Management Code:");
            input1.setText(intent.getStringExtra("managementCode"));
            textLayout2.setText("Voucher Code:");
            input2.setText(intent.getStringExtra("voucherCode"));
            textLayout3.setText("Voucher Password:");
            input3.setText(intent.getStringExtra("voucherPassword"));

            textLayout4.setVisibility(View.GONE);
            input4.setVisibility(View.GONE);
        }
        else if(institution.equalsIgnoreCase("Lyto")){
            textLayout1.setText("Serial Number:");
            input1.setText(intent.getStringExtra("serialNumber"));
            textLayout2.setText("Voucher Code:");
            input2.setText(intent.getStringExtra("voucherCode"));

            textLayout3.setVisibility(View.GONE);
            input3.setVisibility(View.GONE);
            textLayout4.setVisibility(View.GONE);
            input4.setVisibility(View.GONE);
        }
        else if(institution.equalsIgnoreCase("MOL")){
            textLayout1.setText("Serial Number:");
            input1.setText(intent.getStringExtra("serialNumber"));
            textLayout2.setText("Pin Number:");
            input2.setText(intent.getStringExtra("pinNumber"));

            textLayout3.setVisibility(View.GONE);
            input3.setVisibility(View.GONE);
            textLayout4.setVisibility(View.GONE);
            input4.setVisibility(View.GONE);
        }
        else if(institution.equalsIgnoreCase("Mogplay")){
            textLayout1.setText("SN:");
            input1.setText(intent.getStringExtra("SN"));
            textLayout2.setText("SC:");
            input2.setText(intent.getStringExtra("SC"));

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
        // Stopping first asks any running instance to stop before a new start arrives carrying the
        // interval extra.
        this.stopService(i);
        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        i.putExtras(b);
        startService(i);
    }

    @Override
    public void onUserInteraction() {
        // Runs for every touch, key or trackball event, so each interaction repeats the
        // stop-and-start done in onResume.
        super.onUserInteraction();
        Intent i = new Intent(getBaseContext(), TimerService.class);
        this.stopService(i);
        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        i.putExtras(b);
        startService(i);
    }
}
