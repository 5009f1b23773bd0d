/*
 * Shows a bill-payment menu. On creation it sets up the toolbar with back navigation, logs a
 * screen-view analytics event, loads the stored user and profile records, and shows the profile
 * balance formatted as rupiah. It then lists nine bill categories, and the tapped list position
 * picks the bill screen to open. On resume and on every user interaction it stops and restarts
 * TimerService with a 300000 ms interval, so the service gets a fresh start each time the user is
 * active here.
 */
package com.fenlera.numoney.bayartagihan;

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
import com.fenlera.numoney.tool.TmoneyRupiah;

public class BayarTagihanActivity extends AppCompatActivity {

    private FirebaseAnalytics analytic;
    private CountDownTimer timer;
    ModelUser modelUser = new ModelUser();
    /**
     * The datasources are built with this activity as their context when the instance is created,
     * before onCreate runs; they are queried only in onCreate.
     */
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    TextView tv_saldo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bayar_tagihan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This is non-null only because the toolbar was installed as the action bar on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow takes the same path as the hardware back button.
                onBackPressed();
            }
        });
        setTitle("PEMBAYARAN");

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "BayarTagihanActivity");
        // The event is logged under the name "ScreenView", with the screen name as its
        // "ScreenName" parameter.
        analytic.logEvent("ScreenView", bundle);

        // The user and profile are read once per creation, so the balance shown below is not
        // refreshed when the activity resumes.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // The text shows whatever balance the stored profile held when the screen was created.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
        // The array order is what the click handler's position switch relies on: for example,
        // index 1 is PLN and opens TagihanListrikActivity, and index 8 is Internet. Reordering or
        // inserting entries without updating the switch would send taps to the wrong screen.
        ItemPulsa[] list = {
                new ItemPulsa(R.drawable.tagihantelepon, "Telepon", "enable"),
                new ItemPulsa(R.drawable.ic_pln, "PLN", "enable"),
                new ItemPulsa(R.drawable.ic_bpjs, "BPJS", "enable"),
                new ItemPulsa(R.drawable.transportasi, "Transportasi", "enable"),
                new ItemPulsa(R.drawable.tagihanpdam, "PDAM", "enable"),
                new ItemPulsa(R.drawable.tagihantv, "TV Berbayar", "enable"),
                new ItemPulsa(R.drawable.tagihankredit, "Kartu Kredit", "enable"),
                new ItemPulsa(R.drawable.cicilan_ikon, "Cicilan", "enable"),
                new ItemPulsa(R.drawable.tagihaninternet, "Internet", "enble"),
        };
        ListView listbelipulsa = findViewById(R.id.lvbelipulsa);
        AdapterPulsa adapter = new AdapterPulsa(this, R.layout.item_beli_pulsa, list);
        listbelipulsa.setAdapter(adapter);
        listbelipulsa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each of positions 0 to 8 opens one bill screen with an empty intent; any other
                // position matches no case and does nothing.
                switch (position){
                    case 0:
                        Intent intent = new Intent(BayarTagihanActivity.this, TagihanTeleponActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intentListrik = new Intent(BayarTagihanActivity.this, TagihanListrikActivity.class);
                        startActivity(intentListrik);
                        break;
                    case 2:
                        Intent bpjs = new Intent(BayarTagihanActivity.this, TagihanBpjsActivity.class);
                        startActivity(bpjs);
                        break;
                    case 3:
                        Intent tport = new Intent(BayarTagihanActivity.this, TagihanTransportasiActivity.class);
                        startActivity(tport);
                        break;
                    case 4:
                        Intent pdam = new Intent(BayarTagihanActivity.this, TagihanPDAMActivity.class);
                        startActivity(pdam);
                        break;
                    case 5:
                        Intent tv = new Intent(BayarTagihanActivity.this, TagihanTvActivity.class);
                        startActivity(tv);
                        break;
                    case 6:
                        Intent cc = new Intent(BayarTagihanActivity.this, TagihanKartuKreditActivity.class);
                        startActivity(cc);
                        break;
                    case 7:
                        Intent cicilan = new Intent(BayarTagihanActivity.this, TagihanCicilanActivity.class);
                        startActivity(cicilan);
                        break;
                    case 8:
                        Intent internet = new Intent(BayarTagihanActivity.this, TagihanInternetActivity.class);
                        startActivity(internet);
                        break;

                }
            }
        });
    }

    @Override
    protected void onPause() {
        // This only defers to the framework and adds no behaviour.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(getBaseContext(), com.fenlera.numoney.tool.TimerService.class);
        // Stopping first and then starting the service again makes the timer begin anew, instead
        // of only delivering another start command to a running instance.
        stopService(intent);

        Bundle bundle = new Bundle();
        // 300000 milliseconds is five minutes, passed to the service under the extra key
        // "key.interval".
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        // The same intent object is reused here, now carrying the interval extra.
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        // Android calls this for each key, touch or trackball event sent to the activity, so the
        // restart below happens on every such event.
        super.onUserInteraction();
        Intent intent = new Intent(getBaseContext(), com.fenlera.numoney.tool.TimerService.class);
        // This is the same stop-then-start sequence as in onResume, so activity on this screen
        // keeps pushing the five-minute interval back.
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }
}
