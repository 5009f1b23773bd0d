/*
 * Displays the profile stored by the last successful profile load, read once in onCreate, so a
 * newer load shows here only after this screen is created again. Like the other screens, it
 * restarts TimerService on resume and on each user interaction.
 */
package com.fenlera.numoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyRupiah;

/**
 * Shows the profile stored at the last profile load: name, email, phone, account type, address
 * and balance.
 */
public class ProfilActivity extends AppCompatActivity {

    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("PROFIL");
        setSupportActionBar(toolbar);
        // The up arrow calls onBackPressed, so it returns to the previous screen in the stack
        // instead of navigating to a declared parent.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "ProfilActivity");
        analytic.logEvent("ScreenView", bundle);

        // Read once here; the fields below never refresh while the screen stays open.
        modelProfil = profilDb.getProfil();
        ((TextView) findViewById(R.id.tv_nama)).setText(modelProfil.getNama());
        ((TextView) findViewById(R.id.tv_email)).setText(modelProfil.getUsername());
        ((TextView) findViewById(R.id.tv_nomor)).setText(modelProfil.getPhone());
        ((TextView) findViewById(R.id.tv_tipe_akun)).setText(modelProfil.getUserType());
        ((TextView) findViewById(R.id.tv_alamat)).setText(modelProfil.getAddress());
        ((TextView) findViewById(R.id.tv_kota)).setText(modelProfil.getCity());
        ((TextView) findViewById(R.id.tv_provinsi)).setText(modelProfil.getProvince());
        ((TextView) findViewById(R.id.tv_saldo)).setText(TmoneyRupiah.convert(modelProfil.getBalance()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops and restarts TimerService with the same interval extra the home screen uses.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on each touch or key event, restarting the service every time.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }
}
