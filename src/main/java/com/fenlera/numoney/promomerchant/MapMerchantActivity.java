package com.fenlera.numoney.promomerchant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Shows a merchant's place on the map: hands the point in the extras "LAT", "LON" (Double) and
 * "NAME" (String) to the device's map app as a geo: URI, then finishes. DetailMerchantActivity
 * sends LAT and LON as null before its data has loaded; then only a notice is shown.
 */
public class MapMerchantActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Serializable lat = getIntent().getSerializableExtra("LAT");
        Serializable lon = getIntent().getSerializableExtra("LON");
        String name = getIntent().getStringExtra("NAME");

        if (lat instanceof Double && lon instanceof Double) {
            // Plain decimal text: Double.toString would write small values as 1.0E-4.
            String point = BigDecimal.valueOf((Double) lat).toPlainString() + ","
                    + BigDecimal.valueOf((Double) lon).toPlainString();
            String label = (name != null && !name.equals("")) ? "(" + Uri.encode(name) + ")" : "";
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + label));

            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(this, "Tidak ada aplikasi peta di perangkat ini", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Lokasi merchant belum tersedia", Toast.LENGTH_LONG).show();
        }

        finish();
    }
}
