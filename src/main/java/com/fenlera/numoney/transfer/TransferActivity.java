/*
 * Shows the transfer menu. onCreate sets up the toolbar with a back arrow, logs a ScreenView
 * analytics event, loads the stored user and profile, and displays the formatted balance. It lists
 * two transfer options, and a tap opens TransferTmoneyActivity or TransferBankActivity. onResume
 * and every user interaction stop and restart TimerService with a five-minute interval extra, so
 * that service restarts from the latest interaction.
 */
package com.fenlera.numoney.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.R;
import com.fenlera.numoney.adapter.AdapterPulsa;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ItemPulsa;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyRupiah;

public class TransferActivity extends AppCompatActivity {

    private FirebaseAnalytics analytic;
    private CountDownTimer timer;
    TextView tv_saldo;

    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);;
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("TRANSFER");
        // The support action bar is set from the toolbar by the call above, so it is non-null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The navigation arrow reuses the normal back behaviour rather than a separate up
        // navigation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        analytic = FirebaseAnalytics.getInstance(this);

        //firebase analytic
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TransferActivity");
        analytic.logEvent("ScreenView", bundle);

        // The balance comes from the profile loaded here, so it shows what ProfilDatasource
        // returns at creation and is not refreshed in onResume.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // Array order defines the list positions used by the click switch below: index 0 is the
        // t-money transfer and index 1 is the bank transfer. Reordering one requires reordering
        // the other.
        ItemPulsa[] list = new ItemPulsa[]{
                new ItemPulsa(R.drawable.transfertmoney, "t-money NU Money", "enable"),
                new ItemPulsa(R.drawable.transferbank, "Bank", "enable")
        };

        final ListView listbelipulsa = findViewById(R.id.lvbelipulsa);
        AdapterPulsa adapter = new AdapterPulsa(this, R.layout.item_beli_pulsa, list);
        listbelipulsa.setAdapter(adapter);

        listbelipulsa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Positions other than 0 and 1 fall to the empty default and do nothing.
                switch (position) {
                    case 0:
                        intent = new Intent(TransferActivity.this, TransferTmoneyActivity.class);
                                startActivity(intent);
                        break;

                    case 1:
                        Intent inten = new Intent(TransferActivity.this, TransferBankActivity.class);
                        startActivity(inten);
                        break;

                    default:

                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mulai ulang service timer
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        // Hentikan service.
        stopService(intent);

        // Stopping the service and then starting it again restarts it from scratch, so its timing
        // begins anew on every resume.
        Bundle bundle = new Bundle();
        // 60000 * 5 = 300000 milliseconds, or five minutes, is passed to the service under
        // key.interval.
        bundle.putInt("key.interval", 60000*5);
        intent.putExtras(bundle);

        // Start service.
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        // Android calls this on each touch, key or trackball event, so every interaction repeats
        // the restart and the five-minute interval counts from the latest one.
        super.onUserInteraction();

        Intent intent = new Intent(getBaseContext(), TimerService.class);
        // Hentikan service.
        stopService(intent);

        // This is the same stop-then-start sequence and five-minute extra as in onResume.
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 60000*5);
        intent.putExtras(bundle);

        // Start service.
        startService(intent);
    }

}
