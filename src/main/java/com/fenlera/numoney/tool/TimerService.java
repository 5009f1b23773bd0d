package com.fenlera.numoney.tool;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.loginActivity;

/**
 * The idle timer of a signed-in session. The screens stop and start it again on every resume and
 * every touch, with the int extra "key.interval" in milliseconds. When that time passes without a
 * restart, the session ends as a GL-007 reply ends it: the stored user and profile are deleted and
 * the login screen opens.
 */
public class TimerService extends Service {

    private final Handler handler = new Handler();

    private final Runnable endSession = new Runnable() {
        @Override
        public void run() {
            new UserDatasource(TimerService.this).deleteUser();
            new ProfilDatasource(TimerService.this).deleteProfil();
            Intent intent = new Intent(TimerService.this, loginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(endSession);
        if (intent != null) {
            handler.postDelayed(endSession, intent.getIntExtra("key.interval", 300000));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(endSession);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
