/*
 * Shows merchants near a device position in a list and opens a merchant's detail screen when a row
 * is tapped. onCreate sets up the toolbar, resolves lat and lon through readDeviceLocation, binds
 * the adapter to the shared data list, attaches the nested touch listener and then calls
 * getNearbyMerchant. The position must be set before that call because it goes into the request
 * URL and into every detail intent. The response listener parses each merchant into data and
 * refreshes the adapter and the empty-state text. MyOnItemClickListener turns a gesture over a row
 * into an adapter position, which the activity uses as an index into data.
 */
package com.fenlera.numoney.promomerchant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlera.numoney.R;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.adapter.AdapterNearbyMerchant;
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
 * Merchants near the device, nearest first as the server sends them. The position is the one
 * MerchantKami last stored (TmoneyApp, then the "LAT"/"LON" preferences), or the default point
 * the other merchant screens use. Tapping a merchant opens DetailMerchantActivity.
 */
public class NearbyMerchantActivity extends AppCompatActivity {

    RecyclerView rv;
    TextView tvEmpty;
    AdapterNearbyMerchant adapter;
    /**
     * Created by getNearbyMerchant on its first call and reused after that.
     */
    RequestQueue requestQueue;
    /**
     * Built in onCreate before readDeviceLocation, which reads it, so the two calls can't swap
     * places.
     */
    PreferencesHelper pref;

    /**
     * The list the adapter was built with; rows are added to it in place.
     */
    ArrayList<ModelMerchant> data = new ArrayList<ModelMerchant>();
    /**
     * Set once by readDeviceLocation, then used both in the request URL and in each tap's detail
     * intent.
     */
    private Double lat, lon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_merchant);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Merchant Terdekat");
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because the toolbar was just made the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pref = new PreferencesHelper(this);
        // Must run after pref is built and before getNearbyMerchant, which reads lat and lon.
        readDeviceLocation();

        tvEmpty = findViewById(R.id.tv_empty);
        rv = findViewById(R.id.rv_nearby);
        // The adapter holds this same list, so the later data.add calls followed by
        // notifyDataSetChanged are what fill the rows.
        adapter = new AdapterNearbyMerchant(data, this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        rv.addOnItemTouchListener(new MyOnItemClickListener(this, rv, new MyOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter was built on data, so an adapter position is also an index into this
                // list.
                ModelMerchant merchant = data.get(position);
                Intent i = new Intent(NearbyMerchantActivity.this, DetailMerchantActivity.class);
                i.putExtra("id_merchant", merchant.getMCL_ID());
                // Forwards the position this list was fetched for under the extras "lat" and
                // "lon".
                i.putExtra("lat", lat);
                i.putExtra("lon", lon);
                startActivity(i);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // Runs once for each creation of the activity; each response appends to data rather than
        // replacing it.
        getNearbyMerchant();
    }

    /**
     * Takes the device position MerchantKami stored: TmoneyApp first (0.0/0.0 means no fix yet),
     * then the "LAT"/"LON" preferences, then the default point.
     */
    private void readDeviceLocation() {
        TmoneyApp app = TmoneyApp.getInstance();
        // The test uses OR, so a fix with only one coordinate at zero, for example 0.0/106.8,
        // still counts as a real position.
        if (app != null && (app.getLatitude() != 0.0 || app.getLongitude() != 0.0)) {
            lat = app.getLatitude();
            lon = app.getLongitude();
            return;
        }

        String prefLat = pref.getPreferences("LAT");
        String prefLon = pref.getPreferences("LON");
        // Both keys must be present; if only "LAT" was saved, the default point is used for both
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

    private void getNearbyMerchant() {
        // The dialog is shown before the request, and both listeners dismiss it, so it stays up
        // until the server answers or the request fails.
        TmoneyProgressDialog.show(this);
        // The Doubles are concatenated as text, so the default point gives
        // "lat=-6.175051&lng=106.8249423".
        String url = TmoneyApp.merchantBaseURL + "/api/merchants-nearby?lat=" + lat + "&lng=" + lon;
        System.out.println("URL = " + url);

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

                            // Rows are parsed only when status is anything other than 1; otherwise
                            // data, the adapter and the empty text are all left untouched.
                            if (obj.getInt("status") != 1) {
                                // getJSONArray throws JSONException when "data" is missing or is
                                // not an array, and control then goes to the catch below.
                                JSONArray arr = obj.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject objMerch = arr.getJSONObject(i);
                                    ModelMerchant merchant = new ModelMerchant();

                                    // getString throws on any missing key, so one incomplete
                                    // merchant stops the loop; merchants added before it stay in
                                    // data.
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
                                    // AdapterNearbyMerchant parses this as an int for the badge.
                                    merchant.setMCL_DISCOUNT(objMerch.getString("MCL_DISCOUNT"));

                                    data.add(merchant);
                                }
                                // An empty array leaves data empty, and the next line then makes
                                // tv_empty visible.
                                adapter.notifyDataSetChanged();
                                tvEmpty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The adapter is refreshed even on a parse error, so rows parsed
                            // before the failing entry are shown and the empty text matches what
                            // was added.
                            adapter.notifyDataSetChanged();
                            tvEmpty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        // ErrorHandle decides what the user sees; data and the list stay as they
                        // were.
                        ErrorHandle.onFailure(NearbyMerchantActivity.this, error);
                    }
                });

        requestQueue.add(req);
    }

    /**
     * Turns taps and long presses on a RecyclerView's rows into onItemClick / onLongItemClick
     * calls with the row view and its adapter position. MerchantKami uses it for its list too.
     */
    public static class MyOnItemClickListener implements RecyclerView.OnItemTouchListener {

        /**
         * The callbacks get the row's view and its adapter position; NO_POSITION is filtered out
         * before either one is called.
         */
        public interface OnItemClickListener {
            void onItemClick(View view, int position);

            void onLongItemClick(View view, int position);
        }

        private final OnItemClickListener mListener;
        /**
         * Only sorts gestures: taps are reported through onSingleTapUp's return value and long
         * presses through onLongPress.
         */
        private final GestureDetector mGestureDetector;

        public MyOnItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes mGestureDetector.onTouchEvent return true for the up
                    // event of a tap, which is how onInterceptTouchEvent recognizes a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Finds the row under the press point at the moment the long press fires,
                    // which may differ from the row under the first touch.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && mListener != null) {
                        int position = recyclerView.getChildAdapterPosition(child);
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onLongItemClick(child, position);
                        }
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Because of the short-circuit order, the detector is fed an event only when a row
            // lies under it and a listener exists.
            View child = view.findChildViewUnder(e.getX(), e.getY());
            if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                int position = view.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(child, position);
                }
                // Returning true intercepts the tap's up event, so the row's child views do not
                // also handle it; any other event returns false and scrolling goes on normally.
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
