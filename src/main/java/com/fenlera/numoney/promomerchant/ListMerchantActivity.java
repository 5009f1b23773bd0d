/*
 * Lists the merchants of one category near the device. onCreate reads the category extras, settles
 * a device position, attaches an adapter over the shared data list and then asks the merchant
 * service for that category's merchants at that position; the reply is appended to data and the
 * adapter is refreshed. A tapped row opens DetailMerchantActivity with the merchant id and the
 * same position.
 */
package com.fenlera.numoney.promomerchant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.fenlera.numoney.R;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.adapter.AdapterListMerchant;
import com.fenlera.numoney.listeners.RecyclerItemClickListener;
import com.fenlera.numoney.models.ModelMerchant;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.PreferencesHelper;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The merchants of one category, started from CategoriesMerchantActivity with the extras ID_CAT,
 * NAME_CAT and ICON_CAT. Tapping a merchant opens DetailMerchantActivity.
 */
public class ListMerchantActivity extends AppCompatActivity {

    RecyclerView rv;
    TextView tvCategory, tvEmpty;
    ImageView imgCategory;
    AdapterListMerchant adapter;
    RequestQueue requestQueue;
    PreferencesHelper pref;

    /**
     * The list the adapter was built with; rows are added to it in place.
     */
    ArrayList<ModelMerchant> data = new ArrayList<>();
    /**
     * Taken from the extras in onCreate; each is null when its extra is absent.
     */
    private String idCategory, nameCategory, iconCategory;
    /**
     * Boxed and null until readDeviceLocation, which always assigns both before anything reads
     * them.
     */
    private Double lat, lon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_merchant);

        Intent intent = getIntent();
        idCategory = intent.getStringExtra("ID_CAT");
        nameCategory = intent.getStringExtra("NAME_CAT");
        iconCategory = intent.getStringExtra("ICON_CAT");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A missing category name falls back to a fixed title here, but tvCategory below gets the
        // raw value.
        toolbar.setTitle(nameCategory != null ? nameCategory : "Merchant");
        setSupportActionBar(toolbar);
        // Non-null because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // pref must exist before readDeviceLocation, which reads the stored position through it.
        pref = new PreferencesHelper(this);
        readDeviceLocation();

        imgCategory = findViewById(R.id.img_category);
        tvCategory = findViewById(R.id.tv_category);
        tvEmpty = findViewById(R.id.tv_empty);
        tvCategory.setText(nameCategory);
        // The placeholder shows while the icon loads, and the same image replaces it if loading
        // fails.
        Glide.with(this).load(iconCategory)
                .placeholder(R.drawable.img_default_merchant)
                .error(R.drawable.img_default_merchant)
                .into(imgCategory);

        rv = findViewById(R.id.rv_merchant);
        adapter = new AdapterListMerchant(this, data, iconCategory);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        rv.addOnItemTouchListener(new RecyclerItemClickListener(this, rv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter and is used directly as an index into data,
                // so the two must hold the same rows in the same order.
                ModelMerchant merchant = data.get(position);
                Intent i = new Intent(ListMerchantActivity.this, DetailMerchantActivity.class);
                i.putExtra("id_merchant", merchant.getMCL_ID());
                // lat and lon are Double objects, so they travel as Serializable extras rather
                // than as primitive doubles.
                i.putExtra("lat", lat);
                i.putExtra("lon", lon);
                startActivity(i);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // Runs last, after readDeviceLocation has set the position the URL needs and after the
        // adapter is attached.
        getMerchantByCategory();
    }

    /**
     * Takes the device position MerchantKami stored: TmoneyApp first (0.0/0.0 means no fix yet),
     * then the "LAT"/"LON" preferences, then the default point.
     */
    private void readDeviceLocation() {
        TmoneyApp app = TmoneyApp.getInstance();
        // Exactly 0.0/0.0 counts as no fix; a reading with only one coordinate at zero is
        // accepted.
        if (app != null && (app.getLatitude() != 0.0 || app.getLongitude() != 0.0)) {
            lat = app.getLatitude();
            lon = app.getLongitude();
            return;
        }

        String prefLat = pref.getPreferences("LAT");
        String prefLon = pref.getPreferences("LON");
        // Both keys must be present; if either fails to parse, the exception is logged and the
        // fallback point is used for both, even when lat already parsed.
        if (prefLat != null && prefLon != null) {
            try {
                lat = Double.valueOf(prefLat);
                lon = Double.valueOf(prefLon);
                return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Reached only when neither source supplied a usable position.
        lat = -6.175051;
        lon = 106.8249423;
    }

    private void getMerchantByCategory() {
        TmoneyProgressDialog.show(this);
        // Only the category id is URL-encoded; lat and lon are appended as Java prints a Double.
        String url = TmoneyApp.merchantBaseURL + "/api/merchants-merchant?category_id=" + Uri.encode(idCategory)
                + "&lat=" + lat + "&lng=" + lon;
        System.out.println("URL = " + url);

        // Created on the first call and reused for later ones.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so the dialog closes whether or not parsing succeeds.
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);

                            if (obj.getInt("status") != 1) {
                                // getJSONArray throws JSONException if "data" is missing or not an
                                // array, which lands in the catch below with the list unchanged.
                                JSONArray arr = obj.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject objMerch = arr.getJSONObject(i);
                                    ModelMerchant merchant = new ModelMerchant();

                                    // Every key is read with getString, so a missing one throws
                                    // and stops the loop: merchants added before it stay in data,
                                    // and the rest are skipped.
                                    merchant.setMCL_ID(objMerch.getString("MCL_ID"));
                                    merchant.setMCT_ID(objMerch.getString("MCT_ID"));
                                    merchant.setMCL_NAME(objMerch.getString("MCL_NAME"));
                                    merchant.setMCL_INFO(objMerch.getString("MCL_INFO"));
                                    merchant.setMCL_ADDRESS(objMerch.getString("MCL_ADDRESS"));
                                    merchant.setMCL_IMAGES(objMerch.getString("MCL_IMAGES"));
                                    merchant.setMCL_CONTACT(objMerch.getString("MCL_CONTACT"));
                                    merchant.setMCL_OPEN_HOURS(objMerch.getString("MCL_OPEN_HOURS"));
                                    merchant.setMCL_CLOSE_HOURS(objMerch.getString("MCL_CLOSE_HOURS"));
                                    merchant.setMCL_LATITUDE(objMerch.getString("MCL_LATITUDE"));
                                    merchant.setMCL_LONGITUDE(objMerch.getString("MCL_LONGITUDE"));
                                    merchant.setMCL_RECOMMENDED(objMerch.getString("MCL_RECOMMENDED"));
                                    merchant.setMCL_DISTANCE(objMerch.getString("MCL_DISTANCE"));

                                    // Rows are appended without clearing first, so calling this
                                    // method again would list each merchant twice.
                                    data.add(merchant);
                                }
                                adapter.notifyDataSetChanged();
                                // The empty notice is shown only when data holds no merchant after
                                // parsing.
                                tvEmpty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Refreshes with whatever rows were added before the failure.
                            adapter.notifyDataSetChanged();
                            tvEmpty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        // On a network or server error, the list and the empty notice are left as
                        // they were, and the error is passed to ErrorHandle.
                        ErrorHandle.onFailure(ListMerchantActivity.this, error);
                    }
                });

        requestQueue.add(req);
    }
}
