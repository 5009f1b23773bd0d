/*
 * Searches merchants by the keyword passed in the intent, lists the results and opens a merchant's
 * detail when a row is tapped. onCreate reads the keyword (null becomes ""), resolves the device
 * position with readDeviceLocation, shows the keyword in a header and binds the adapter to the
 * shared data list. It then calls search, which sends the keyword and position to the merchant
 * service and appends each returned merchant to data. lat and lon are read once and reused for the
 * request and for every detail intent, so readDeviceLocation has to run before search.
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlera.numoney.R;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.adapter.AdapterSearchMerchant;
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
 * Merchants matching the keyword in the extra "Query", sent by CategoriesMerchantActivity's
 * search box. Tapping a result opens DetailMerchantActivity.
 */
public class SearchMerchantActivity extends AppCompatActivity {

    RecyclerView rv;
    TextView tvQuery, tvEmpty;
    AdapterSearchMerchant adapter;
    RequestQueue requestQueue;
    PreferencesHelper pref;

    /**
     * The list the adapter was built with; rows are added to it in place.
     */
    ArrayList<ModelMerchant> data = new ArrayList<>();
    /**
     * Never null after onCreate; it is both shown in the header and sent as the keyword.
     */
    private String query;
    private Double lat, lon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_merchant);

        query = getIntent().getStringExtra("Query");
        // A missing extra becomes "", so the header reads Hasil pencarian "" and the request goes
        // out with an empty keyword.
        if (query == null) {
            query = "";
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Cari Merchant");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pref = new PreferencesHelper(this);
        // Must run after pref is built and before search, which puts lat and lon in the URL.
        readDeviceLocation();

        tvQuery = findViewById(R.id.tv_query);
        tvEmpty = findViewById(R.id.tv_empty);
        // The keyword is shown as typed inside quotes, for example kopi gives Hasil pencarian
        // "kopi".
        tvQuery.setText("Hasil pencarian \"" + query + "\"");

        rv = findViewById(R.id.rv_search);
        adapter = new AdapterSearchMerchant(this, data);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        // The position passed in is an adapter position, which is also an index into data because
        // the adapter was built on that list.
        rv.addOnItemTouchListener(new RecyclerItemClickListener(this, rv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ModelMerchant merchant = data.get(position);
                Intent i = new Intent(SearchMerchantActivity.this, DetailMerchantActivity.class);
                i.putExtra("id_merchant", merchant.getMCL_ID());
                // Forwards the position the search was run with under the extras "lat" and "lon".
                i.putExtra("lat", lat);
                i.putExtra("lon", lon);
                startActivity(i);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // Runs once for each creation of the activity; its results are appended to data.
        search(query);
    }

    /**
     * Takes the device position MerchantKami stored: TmoneyApp first (0.0/0.0 means no fix yet),
     * then the "LAT"/"LON" preferences, then the default point.
     */
    private void readDeviceLocation() {
        TmoneyApp app = TmoneyApp.getInstance();
        // The test uses OR, so a fix with one coordinate at zero, for example -6.2/0.0, is still
        // taken from TmoneyApp.
        if (app != null && (app.getLatitude() != 0.0 || app.getLongitude() != 0.0)) {
            lat = app.getLatitude();
            lon = app.getLongitude();
            return;
        }

        String prefLat = pref.getPreferences("LAT");
        String prefLon = pref.getPreferences("LON");
        // Both keys must be present; if only one was saved, the default point is used for both
        // coordinates.
        if (prefLat != null && prefLon != null) {
            try {
                lat = Double.valueOf(prefLat);
                lon = Double.valueOf(prefLon);
                return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        lat = -6.175051;
        lon = 106.8249423;
    }

    /**
     * The same call as MerchantKami's suggestions: keyword plus the device position.
     */
    private void search(String keyword) {
        // The dialog is shown before the request, and both listeners dismiss it.
        TmoneyProgressDialog.show(this);
        // Uri.encode escapes the keyword, for example "nasi goreng" becomes "nasi%20goreng"; lat
        // and lon are concatenated as plain decimal text.
        String url = TmoneyApp.merchantBaseURL + "/api/merchants-merchant?keyword=" + Uri.encode(keyword)
                + "&lat=" + lat + "&lng=" + lon;
        System.out.println("URL = " + url);

        // Created on the first search and reused after that.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed first, so it closes even when parsing throws
                        // below.
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);

                            // Results are read only when status is anything other than 1;
                            // otherwise the list and tv_empty stay untouched.
                            if (obj.getInt("status") != 1) {
                                JSONArray arr = obj.getJSONArray("data");
                                // Each entry must carry all thirteen keys read below, or getString
                                // throws and ends the loop; MCL_DISCOUNT is not read on this
                                // screen.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject objMerch = arr.getJSONObject(i);
                                    ModelMerchant merchant = new ModelMerchant();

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

                                    data.add(merchant);
                                }
                                // An empty array leaves data empty, and the next line then makes
                                // tv_empty visible.
                                adapter.notifyDataSetChanged();
                                tvEmpty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        } catch (JSONException e) {
                            // This path neither notifies the adapter nor changes tv_empty;
                            // merchants added before the failing entry stay in data.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        // ErrorHandle decides what the user sees; data is left as it was.
                        ErrorHandle.onFailure(SearchMerchantActivity.this, error);
                    }
                });

        requestQueue.add(req);
    }
}
