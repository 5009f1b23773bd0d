/*
 * Shows a generated token after a transaction. onCreate reads the token, its expiry text and the
 * status from the Intent extras, fills the instruction and code TextViews, and renders the token
 * as a 200 by 200 QR code with ZXing. toBitmap turns the resulting BitMatrix into a Bitmap pixel
 * by pixel for the ImageView. A "ScreenView" event goes to Firebase Analytics. The OK button and
 * the back key open MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and onResume and onUserInteraction
 * restart TimerService with a fixed interval extra.
 */
package com.fenlera.numoney;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.fenlera.numoney.tool.TimerService;

import java.util.EnumMap;
import java.util.Map;

public class StatusTransaksiTokenActivity extends AppCompatActivity {
    Button btn_ok;
    TextView tv_status, tv_harap_ingat, tv_kode, tv_expire, tv_gunakan_token;
    String data, code, expired;

    private FirebaseAnalytics analytic;
    ImageView img_barcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_transaksi_token);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "StatusTransaksiTokenActivity");
        analytic.logEvent("ScreenView", bundle);

        Intent intent = getIntent();
        code = intent.getStringExtra("token");
        expired = intent.getStringExtra("expired");
        data = intent.getStringExtra("data");

        tv_status = findViewById(R.id.tv_status);
        tv_harap_ingat = findViewById(R.id.tv_harap_ingat);
        tv_kode = findViewById(R.id.tv_kode);
        tv_expire = findViewById(R.id.tv_expire);
        tv_gunakan_token = findViewById(R.id.tv_gunakan_token);
        img_barcode = findViewById(R.id.img_barcode);

        tv_status.setText(data);
        tv_harap_ingat.setText("HARAP CATAT KODE TOKEN ANDA.");
        tv_kode.setText("Kode Anda: " + code);
        tv_expire.setText("Token Anda akan Expired pada:\n" + expired);
        tv_gunakan_token.setText("Silahkan gunakan kode token di merchant " + TmoneyApp.cobrandingName + " yang kamu inginkan.");

        // A margin hint of 1 shrinks the quiet border around the code to one module instead of the
        // writer's default. More of the square then goes to the code itself.
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 1);
        Writer writer = new QRCodeWriter();
        try {
            // encode returns a matrix at least the requested 200 by 200 size. If encoding fails,
            // the WriterException is printed and the ImageView keeps whatever image the layout
            // gave it.
            BitMatrix bitMatrix = writer.encode(code, BarcodeFormat.QR_CODE, 200, 200, hints);
            img_barcode.setImageBitmap(toBitmap(bitMatrix));
        } catch (WriterException e) {
            e.printStackTrace();
        }


        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusTransaksiTokenActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // There is no super.onBackPressed() here, so the back key alone does not finish this
        // activity. It goes away only if MainActivity already sits below it in the task, where
        // FLAG_ACTIVITY_CLEAR_TOP clears everything above MainActivity.
        Intent intent = new Intent(StatusTransaksiTokenActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public static Bitmap toBitmap(BitMatrix matrix) {
        int h = matrix.getHeight();
        int w = matrix.getWidth();
        System.out.println("ini h " + h + " ini w " + w);
        // RGB_565 stores each pixel in two bytes with no alpha, which is enough for a pure black
        // and white image. Set bits in the matrix become black and unset bits become white.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onResume() {
        super.onResume();

        Intent iService = new Intent(getBaseContext(), TimerService.class);
        stopService(iService);
        Bundle b = new Bundle();
        b.putInt("key.interval", 1000*5*60);
        iService.putExtras(b);
        startService(iService);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Intent iService = new Intent(getBaseContext(), TimerService.class);
        stopService(iService);
        Bundle b = new Bundle();
        b.putInt("key.interval", 1000*5*60);
        iService.putExtras(b);
        startService(iService);
    }
}
