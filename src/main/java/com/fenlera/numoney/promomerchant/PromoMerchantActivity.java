/*
 * Shows one promotion's image, headline, validity period and description. onCreate reads the
 * "imgurl" and "MCP_ID" extras and shows the passed image at once when it is non-empty. getPromo
 * then requests the promotion by id and fills the text views from the reply. imgUrl links the two
 * steps: the fetched image is loaded only when no image was passed, so a passed picture is not
 * replaced.
 */
package com.fenlera.numoney.promomerchant;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One promotion: its image (extra "imgurl") at once, then its headline, period and text fetched
 * from the merchant service by the extra "MCP_ID". Started by ViewPagerAdapter's banners and
 * MerchantKami's promo pager.
 */
public class PromoMerchantActivity extends AppCompatActivity {

    ImageView imgPromo;
    TextView tvHeadline, tvPeriode, tvDesc;
    RequestQueue requestQueue;

    /**
     * Read once from the intent in onCreate; either may be null when the caller left the extra
     * out.
     */
    private String imgUrl, mcpId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_merchant);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Promo");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgUrl = getIntent().getStringExtra("imgurl");
        mcpId = getIntent().getStringExtra("MCP_ID");

        imgPromo = findViewById(R.id.img_promo);
        tvHeadline = findViewById(R.id.tv_headline);
        tvPeriode = findViewById(R.id.tv_periode);
        tvDesc = findViewById(R.id.tv_desc);

        // A null or empty extra skips the early load, so the image view stays empty until the
        // reply supplies MCP_IMAGES.
        if (imgUrl != null && !imgUrl.equals("")) {
            loadImage(imgUrl);
        }

        getPromo();
    }

    private void loadImage(String url) {
        // Glide shows img_default_merchant while the image loads and again if the load fails.
        Glide.with(this).load(url)
                .placeholder(R.drawable.img_default_merchant)
                .error(R.drawable.img_default_merchant)
                .into(imgPromo);
    }

    /**
     * Reads the promotion as an object in "data" (as merchants-merchant does for one merchant).
     */
    private void getPromo() {
        TmoneyProgressDialog.show(this);
        // Uri.encode escapes the id for the query, for example "a b" becomes "a%20b".
        String url = TmoneyApp.merchantBaseURL + "/api/merchants-promo?promo_id=" + Uri.encode(mcpId);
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

                            // The views are filled only when status is anything other than 1; a
                            // status of 1 leaves them as the layout set them.
                            if (obj.getInt("status") != 1) {
                                // All five values are read before any view is set. So if "data" is
                                // not an object or any key is missing, the JSONException leaves
                                // every view unfilled rather than partly filled.
                                JSONObject objPromo = obj.getJSONObject("data");
                                String headline = objPromo.getString("MCP_HEADLINE");
                                String desc = objPromo.getString("MCP_DESC");
                                String image = objPromo.getString("MCP_IMAGES");
                                String active = objPromo.getString("MCP_ACTIVE");
                                String inactive = objPromo.getString("MCP_INACTIVE");

                                setTitle(headline);
                                tvHeadline.setText(headline);
                                // An active of "A" and an inactive of "B" give "Berlaku A s/d B".
                                tvPeriode.setText("Berlaku " + active + " s/d " + inactive);
                                // MCP_DESC is parsed as HTML, so tags such as <b> show as styling
                                // rather than as literal text.
                                tvDesc.setText(Html.fromHtml(desc));

                                // The banner's own image wins; the promotion's is used when none
                                // was passed.
                                if (imgUrl == null || imgUrl.equals("")) {
                                    loadImage(image);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged; the dialog has already closed, and
                            // the screen keeps whatever the early image load showed.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        ErrorHandle.onFailure(PromoMerchantActivity.this, error);
                    }
                });

        requestQueue.add(req);
    }
}
