/*
 * Shows the details of one merchant. The merchant is identified by an id passed in the launching
 * intent, along with the user's coordinates. onCreate binds the views and click handlers, then
 * calls getInfoMerchant. That method sends a single Volley GET and, when the reply arrives, fills
 * the text views, promo text, discount badge and image. The reply also stores the merchant's
 * coordinates, name and phone number in fields that the map and phone buttons read later, so those
 * buttons see null values until the reply has been handled. onDestroy stops the request queue.
 */
package com.fenlera.numoney.promomerchant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.fenlera.numoney.DimoPinActivity;
import com.fenlera.numoney.R;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.models.ModelMerchant;
import com.fenlera.numoney.models.Promo;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailMerchantActivity extends AppCompatActivity {

    ImageView imgMerchant, imgBadge;
    TextView tvNamaMerchant, tvAlamatMerchant, tvJamBuka, tvJarakMerchant, tvKategori, tvInfo, tvPromo;
    Button btnPhone, btnMap, btnQr;

    Intent intent;
    /**
     * Created on first use inside getInfoMerchant and stopped in onDestroy; it is the only queue
     * this screen sends requests through.
     */
    RequestQueue requestQueue;

    /**
     * idMerchant comes from the launching intent and goes into the request URL; namaMerchant is
     * filled only from the response and is forwarded to the map screen.
     */
    private String idMerchant, namaMerchant;
    private Double lat, lon;   // latitude & longitude user
    private Double mLat, mLon; // latitude & longitude merchant
    /**
     * Null until a successful response sets it from MCL_CONTACT; the phone button treats both null
     * and an empty string as having no number.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_merchant);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView text = toolbar.findViewById(R.id.toolbar_title);
        // Placeholder title, replaced by the merchant name once the response is shown.
        setTitle("Info Merchant");
        setSupportActionBar(toolbar);
        // Display back button on toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation arrow behaves like the system back key, so it closes this screen instead
        // of navigating to a declared parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        intent          = getIntent();
        idMerchant      = intent.getStringExtra("id_merchant");
        // These defaults apply when the caller passes no coordinate; either way the values are
        // sent to the server as the lat and lng query parameters.
        lat             = intent.getDoubleExtra("lat", -6.175051);
        lon             = intent.getDoubleExtra("lon", 106.8249423);

        imgMerchant     = findViewById(R.id.img_merchant);
        imgBadge        = findViewById(R.id.img_badge);
        tvNamaMerchant  = findViewById(R.id.tv_nama_merchant);
        tvAlamatMerchant= findViewById(R.id.tv_alamat_merchant);
        tvJamBuka       = findViewById(R.id.tv_jam_buka);
        tvJarakMerchant = findViewById(R.id.tv_jarak_merchant);
        tvKategori      = findViewById(R.id.tv_kategori);
        tvInfo          = findViewById(R.id.tv_info);
        tvPromo         = findViewById(R.id.tv_promo);
        btnPhone        = findViewById(R.id.btn_tlp);
        btnMap          = findViewById(R.id.btn_map);
        btnQr           = findViewById(R.id.btn_pybyqr);

        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call;
                // nothing happens if this is tapped before the response arrives or when the
                // merchant has no contact.
                if (phoneNumber != null && !phoneNumber.equals("")) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(callIntent);
                }
            }
        });

        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLat and mLon are still null if this is tapped before the response is handled.
                Intent intent = new Intent(DetailMerchantActivity.this, MapMerchantActivity.class);
                intent.putExtra("LAT", mLat);
                intent.putExtra("LON", mLon);
                intent.putExtra("NAME", namaMerchant);
                startActivity(intent);
            }
        });

        btnQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN screen is opened without extras, so it gets no merchant data from here.
                Intent intent = new Intent(DetailMerchantActivity.this, DimoPinActivity.class);
                startActivity(intent);
            }
        });

        // Runs last, so every view the response handler writes to is already bound.
        getInfoMerchant();
    }

    private void getInfoMerchant() {
        // Both listeners dismiss this dialog, so it closes whether the request succeeds, fails at
        // the network level, or returns JSON that cannot be parsed.
        TmoneyProgressDialog.show(this);
        // Values are concatenated as they are; for example, id 42 with the default coordinates
        // gives ?merchant_id=42&lat=-6.175051&lng=106.8249423.
        String url = TmoneyApp.merchantBaseURL + "/api/merchants-merchant?merchant_id="+idMerchant+"&lat="+lat+"&lng="+lon;
        System.out.println("URL = " + url);
        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            final JSONObject obj = new JSONObject(response);
                            int status = obj.getInt("status");
                            // Merchant data is read only when status is anything other than 1; a
                            // status of 1 leaves the screen as laid out and shows no message.
                            if (status != 1 ){
                                // Each getString throws JSONException if its key is missing. That
                                // jumps to the catch block before any view below is touched.
                                JSONObject objMerch = obj.getJSONObject("data");
                                final ModelMerchant merchant = new ModelMerchant();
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
                                merchant.setMCT_NAME(objMerch.getString("MCT_NAME"));
                                merchant.setMCL_DISCOUNT(objMerch.getString("MCL_DISCOUNT"));
                                System.out.println("promo = "+objMerch.getJSONArray("MCL_PROMO").length());
                                // Only the first element of MCL_PROMO is used. An empty array
                                // leaves the merchant's promo null, which is shown as "-" further
                                // down.
                                if (objMerch.getJSONArray("MCL_PROMO").length() > 0) {
                                    JSONObject objPromo = objMerch.getJSONArray("MCL_PROMO").getJSONObject(0);
                                    final Promo promo = new Promo();
                                    promo.setMcpId(objPromo.getString("MCP_ID"));
                                    promo.setMclId(objPromo.getString("MCL_ID"));
                                    promo.setMcpHeadline(objPromo.getString("MCP_HEADLINE"));
                                    promo.setMcpDesc(objPromo.getString("MCP_DESC"));
                                    promo.setMcpImage(objPromo.getString("MCP_IMAGES"));
                                    promo.setMcpStatus(objPromo.getString("MCP_STATUS"));
                                    promo.setMcpActive(objPromo.getString("MCP_ACTIVE"));
                                    promo.setMcpInactive(objPromo.getString("MCP_INACTIVE"));
                                    merchant.setPromo(promo);
                                }

                                // These four fields feed the map and phone buttons registered in
                                // onCreate; the coordinates arrive as strings and are parsed here.
                                mLat = Double.valueOf(merchant.getMCL_LATITUDE());
                                mLon = Double.valueOf(merchant.getMCL_LONGITUDE());
                                namaMerchant = merchant.getMCL_NAME();
                                phoneNumber = merchant.getMCL_CONTACT();

                                setTitle(merchant.getMCL_NAME());
                                tvNamaMerchant.setText(merchant.getMCL_NAME());
                                tvAlamatMerchant.setText(merchant.getMCL_ADDRESS());
                                // Android's JSONObject.getString turns a JSON null into the text
                                // "null", so that string is checked alongside a real null.
                                if (merchant.getMCL_OPEN_HOURS() == null || merchant.getMCL_OPEN_HOURS().equals("null")){
                                    tvJamBuka.setText("Jam Buka: -");
                                } else {
                                    tvJamBuka.setText("Jam Buka: "+merchant.getMCL_OPEN_HOURS());
                                }
                                tvJarakMerchant.setText(merchant.getMCL_DISTANCE()+" Dari Lokasi Anda");
                                tvKategori.setText(merchant.getMCT_NAME());
                                tvInfo.setText(merchant.getMCL_INFO());
                                if (merchant.getPromo() == null){
                                    tvPromo.setText("-");
                                } else {
                                    // Html.fromHtml renders markup in the promo description
                                    // instead of showing the tags as text.
                                    tvPromo.setText(Html.fromHtml(merchant.getPromo().getMcpDesc()));
                                }

                                // This only greys out the icon. The click listener's own empty
                                // check is what stops dialing.
                                if (phoneNumber.equals("")){
                                    btnPhone.setBackgroundResource(R.drawable.ic_phone_grey);
                                }

                                // MCL_DISCOUNT is expected to be an integer string; "0" hides the
                                // badge completely.
                                if (merchant.getMCL_DISCOUNT().equals("0")){
                                    imgBadge.setVisibility(View.GONE);
                                } else {
                                    imgBadge.setVisibility(View.VISIBLE);

                                    // Two passes pick the badge. The range chain sets a u-series
                                    // image, then an exact 10, 20, 30, 40 or 50 overwrites it with
                                    // a g-series one. For example, 10 first gets u20 and then g10.
                                    // 25 gets u30 and keeps it. 20 matches no range because the
                                    // bounds are strict, so it gets g20 only from the second pass.
                                    // 60 gets u60 and keeps it.
                                    int dis = Integer.parseInt(merchant.getMCL_DISCOUNT());
                                    if (dis < 20){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_u20);
                                    } else if (dis > 20 && dis < 30){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_u30);
                                    } else if (dis > 30 && dis < 40){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_u40);
                                    } else if (dis > 40 && dis < 50){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_u50);
                                    } else if (dis > 50 && dis <= 60){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_u60);
                                    } else if (dis > 60 && dis <= 70){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_u70);
                                    } else if (dis > 70 && dis <= 90){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_u80);
                                    }

                                    if (dis == 10){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_g10);
                                    } else if (dis == 20){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_g20);
                                    } else if (dis == 30){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_g30);
                                    } else if (dis == 40){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_g40);
                                    } else if (dis == 50){
                                        imgBadge.setBackgroundResource(R.drawable.badgediscountmerchant_g50);
                                    }
                                }

                                // Glide shows the default merchant image if the URL cannot be
                                // loaded.
                                Glide.with(DetailMerchantActivity.this).load(merchant.getMCL_IMAGES()).error(R.drawable.img_default_merchant).into(imgMerchant);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when any expected key is missing or holds a value of the
                            // wrong type.
                            Toast.makeText(DetailMerchantActivity.this, "Gagal memuat info merchant", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                // Network and HTTP failures go to the shared ErrorHandle helper rather than to the
                // local toast.
                ErrorHandle.onFailure(DetailMerchantActivity.this, error);
            }
        });

        // Nothing is sent until the request is queued; both listeners above run only after it
        // completes.
        requestQueue.add(req);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so queued requests are not processed after
            // the screen is destroyed.
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
