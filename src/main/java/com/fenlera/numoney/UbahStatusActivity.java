/*
 * Shows a success message after a password or PIN change and sends the user back to MainActivity.
 * The boolean extra "fromPassword" picks both the toolbar heading and the message; when it is
 * absent, as from the PIN screen, the PIN text is shown. The OK button and the back key both open
 * MainActivity, and like the PIN screen this activity restarts TimerService on resume and on every
 * user interaction.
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

public class UbahStatusActivity extends AppCompatActivity {

    TextView tv_status;
    Button btn_ok;
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubah_status);
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("ScreenName","MainActivity");
        analytic.logEvent("ScreenView",params);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        // The default title is set to a blank space; the heading is written into the toolbar_title
        // view instead.
        setTitle(" ");
        
        tv_status = findViewById(R.id.tv_status);
        // getBooleanExtra falls back to false, so any caller that does not set the extra gets the
        // PIN wording.
        if(getIntent().getBooleanExtra("fromPassword",false)){
            mTitle.setText("UBAH PASSWORD");
            tv_status.setText("Selamat\nPassword Anda berhasil diubah");
        }else{
            mTitle.setText("UBAH PIN");
            // The PIN message places TmoneyApp.cobrandingName between "PIN" and the rest of the
            // sentence.
            tv_status.setText("Selamat\nPIN "+ TmoneyApp.cobrandingName+" Anda berhasil diubah");
        }
        setSupportActionBar(toolbar);

        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("ButtonClicked","UbahStatus");
                analytic.logEvent("action",params);
                // OK opens MainActivity without finishing this screen or adding flags, unlike the
                // back key.
                Intent home = new Intent(UbahStatusActivity.this, MainActivity.class);
                startActivity(home);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first. MainActivity is then started with
        // CLEAR_TOP, which removes any activities above an existing MainActivity in the task.
        super.onBackPressed();
        Intent intent = new Intent(UbahStatusActivity.this, MainActivity.class);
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
        // Same TimerService restart as the PIN screen: stop, then start again with the
        // key.interval extra.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle extras = new Bundle();
        extras.putInt("key.interval",300000);

        intent.putExtras(extras);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle extras = new Bundle();
        extras.putInt("key.interval",300000);

        intent.putExtras(extras);
        startService(intent);
    }
}
