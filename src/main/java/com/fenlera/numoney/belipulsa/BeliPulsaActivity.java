/*
 * Shows a purchase menu with the user's balance and four product rows, and opens the matching
 * purchase screen for a tapped row. onCreate reads the stored user and profile once and derives
 * from the profile's user type whether the GO-PAY row is enabled. It then builds the row array and
 * handles clicks by row position. Each resume and each user interaction stops and starts
 * TimerService again with an interval extra of 300000.
 */
package com.fenlera.numoney.belipulsa;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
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
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;

@SuppressWarnings("unused")
public class BeliPulsaActivity extends AppCompatActivity{



    @SuppressWarnings("unused")
    private CountDownTimer timer;
    /**
     * Used only once, to log a ScreenView event carrying this screen's name when onCreate runs.
     */
    private FirebaseAnalytics analytic;

    TextView tv_saldo;
    /**
     * Profile user type id, read in onCreate. The value "1" both greys out the GO-PAY row and
     * makes its click show an upgrade dialog, so these two checks must stay in agreement.
     */
    String typeId;

    /**
     * Replaced in onCreate by the stored user. The instance created here is only a placeholder
     * until then.
     */
    ModelUser modelUser = new ModelUser();
    /**
     * Built with this activity at field initialisation, before onCreate, but it is first queried
     * inside onCreate.
     */
    UserDatasource userDb = new UserDatasource(this);

    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beli_pulsa);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("PEMBELIAN");
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // calls depend on that order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "BeliPulsaActivity");
        analytic.logEvent("ScreenView", bundle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        // getUserTypeId must not return null, because equals is called on typeId here and again in
        // the click handler.
        typeId = modelProfil.getUserTypeId();

        tv_saldo = findViewById(R.id.tv_saldo);
        // The profile balance is shown after formatting by TmoneyRupiah.convert.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        ItemPulsa[] list;

        int gopay_full_icon;
        String gopay_full_status;
        // Type "1" gets the "disable" status and the disabled icon. Any other type id gets
        // "enable" and the normal icon.
        if(typeId.equals("1")){
            gopay_full_status = "disable";
            gopay_full_icon = R.drawable.gojek_tmoney_disable;
        } else {
            gopay_full_status = "enable";
            gopay_full_icon = R.drawable.gojek_tmoney;
        }

        // The array order fixes the row positions used in the switch below: 0 phone credit, 1 game
        // voucher, 2 GO-PAY, 3 WIFI.ID. Reordering rows means updating the cases too.
        list =
                new ItemPulsa[]{
                        new ItemPulsa(R.drawable.pulsatelepon, "Pulsa Telepon Selular", "enable"),
                        new ItemPulsa(R.drawable.pulsagame, "Voucher Game", "enable"),
                        new ItemPulsa(gopay_full_icon, "Top Up GO-PAY Customer", gopay_full_status),
                        new ItemPulsa(R.drawable.ic_wifiid, "Voucher WIFI.ID", "enable"),
                };
        ListView listbelipulsa = findViewById(R.id.lvbelipulsa);

        AdapterPulsa adapter =
                new AdapterPulsa(this, R.layout.item_beli_pulsa, list);
        listbelipulsa.setAdapter(adapter);

        listbelipulsa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                {

                    // A position outside 0 to 3 matches no case, so the click does nothing.
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(BeliPulsaActivity.this, PulsaPonselActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            Intent intentGame = new Intent(BeliPulsaActivity.this, VoucherGameActivity.class);
                            startActivity(intentGame);
                            break;
                        case 2:
                            // Clicks on the greyed-out row still reach this check, so type "1" is
                            // blocked here as well as in the row display.
                            if(typeId.equals("1")){
                                TmoneyDialog.showDialog1(BeliPulsaActivity.this,"Upgrade Akun", "Silahkan upgrade akun Anda\n untuk dapat mengakses layanan ini", new DialogActions(){

                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        // The affirmative button only closes the dialog. The
                                        // negative callback does nothing.
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                                // Each branch ends with its own break, so neither falls through
                                // into the WIFI.ID case.
                                break;
                            } else {
                                Intent intentGoPay = new Intent(BeliPulsaActivity.this, TopUpGoPayActivity.class);
                                startActivity(intentGoPay);
                                break;
                            }

                        case 3:
                            final Intent intentWifi = new Intent(BeliPulsaActivity.this, VoucherWifiActivity.class);
                            startActivity(intentWifi);
                            break;
                    }
                }
            }
        });
    }


    @Override
    protected void onPause() {
        // Only defers to the superclass. TimerService is not stopped when the screen pauses.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restart the timer service with a 5-minute interval
        Intent i = new Intent(getBaseContext(), TimerService.class);
        // Stopping first ends any running instance, so the following start runs it again with the
        // new extras.
        stopService(i);
        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        i.putExtras(b);
        startService(i);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on every touch or key event, repeating the same stop-and-start as onResume with the
        // same 300000 interval.
        Intent i = new Intent(getBaseContext(), TimerService.class);
        stopService(i);
        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        i.putExtras(b);
        startService(i);
    }
}
