/*
 * Confirms that the upgrade request was received and sends the user back to the home screen. Both
 * the OK button and back go home with CLEAR_TOP, and TimerService is restarted on resume and on
 * each interaction like the other screens.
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

/**
 * Result screen shown after the upgrade request has been accepted.
 */
public class StatusUpgradeActivity extends AppCompatActivity {

    TextView tv_status;
    Button btn_ok;
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_upgrade);
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("ScreenName","StatusUpgradeActivity");
        analytic.logEvent("ScreenView",params);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        // A blank activity title leaves the custom toolbar_title view as the only visible title.
        setTitle(" ");
        mTitle.setText("UPGRADE AKUN");

        tv_status = findViewById(R.id.tv_status);
        tv_status.setText("Terima kasih\nPermintaan upgrade akun "+ TmoneyApp.cobrandingName+" Anda telah kami terima dan akan segera diproses");
        // The toolbar becomes the action bar only after the title text has been set.
        setSupportActionBar(toolbar);

        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home = new Intent(StatusUpgradeActivity.this, MainActivity.class);
                // CLEAR_TOP finishes the screens above MainActivity in the task, this one
                // included.
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first; home is then started with CLEAR_TOP, as the OK button
        // does.
        super.onBackPressed();
        Intent intent = new Intent(StatusUpgradeActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts TimerService with the shared interval extra whenever this screen resumes.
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
        // Each touch or key event restarts the service in the same way.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle extras = new Bundle();
        extras.putInt("key.interval",300000);

        intent.putExtras(extras);
        startService(intent);
    }
}
