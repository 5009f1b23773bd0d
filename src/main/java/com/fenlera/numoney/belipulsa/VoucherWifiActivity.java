/*
 * Loads the WIFIID voucher denominations from the server into a spinner, then, when the buy button
 * is tapped, posts an inquiry for the chosen amount and opens VoucherWifiKonfirmasiActivity with
 * the bill details the server returns. onCreate starts the product request, and the spinner
 * listener fills the shared nominal field that the button handler reads. Both requests use one
 * lazily created requestQueue. The user record loaded from UserDatasource supplies the ids and
 * token that the inquiry sends. Resuming the screen and every user interaction restart
 * TimerService with the same interval extra.
 */
package com.fenlera.numoney.belipulsa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.R;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherWifiActivity extends AppCompatActivity {
    Spinner materialDesignSpinnerdenom;
    /**
     * nominal holds the spinner text of the selected denomination and stays null until a selection
     * is reported; the other strings are filled from a successful inquiry response and forwarded
     * as intent extras.
     */
    String nominal, transcatinId, code, refNo, billAmount, feeAmount, totalAmount, billNumber, productName;
    ArrayAdapter<String> denomAdapter;
    /**
     * Backing list of the spinner adapter; getProductValue clears and refills it in place, so the
     * adapter always reads this same list object.
     */
    ArrayList<String> productsNominal;
    Button btn_beli;
    TextView tv_saldo;
    private static final int RESULT_PICK_CONTACT = 99;

    /**
     * These initial instances only last until onCreate replaces them with the stored user and
     * profile; the datasources are built with this activity as their argument during field
     * initialisation.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    private CountDownTimer timer;
    private FirebaseAnalytics analytic;

    /**
     * Created by whichever of getProductValue or BeliVoucherInquiry runs first, then reused by
     * both.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_wifi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("BELI VOUCHER WIFI.ID");
        // Logs a ScreenView event with the screen name once per onCreate.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "VoucherWifiActivity");
        analytic.logEvent("ScreenView", bundle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The toolbar arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // initialize
        modelUser = userDb.getUser();
        // Loaded before any request so the balance label and the inquiry parameters have data.
        modelProfil = profilDb.getProfil();
        // The product request starts before productsNominal and denomAdapter are assigned below,
        // and its response callback uses both, so those assignments must stay in onCreate.
        getProductValue();
        btn_beli = findViewById(R.id.btn_beli_pulsa);
        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance comes from the locally stored profile, formatted by TmoneyRupiah.convert,
        // not from a fresh server call.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
        productsNominal = new ArrayList<String>();

        materialDesignSpinnerdenom = findViewById(R.id.spinner_pilih_denom);
        // The adapter wraps productsNominal directly, so list changes show up once
        // notifyDataSetChanged is called.
        denomAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, productsNominal);
        materialDesignSpinnerdenom.setAdapter(denomAdapter);

        btn_beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "BeliVoucherWifi");
                analytic.logEvent("action", bundle);
                // A tap before the products arrive, or before any selection, sends nothing.
                if (nominal == null) {
                    return;
                }
                // Removes every dot, used as a thousands separator, so "50.000" becomes "50000"
                // before it is sent as the amount.
                String amount = nominal.replaceAll("\\.","");
                System.out.println("amount: "+amount);
                BeliVoucherInquiry(amount);
            }
        });

        materialDesignSpinnerdenom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes productsNominal because every adapter set on this spinner
                // wraps that list.
                nominal = productsNominal.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the spinner is forced back to its first entry.
                materialDesignSpinnerdenom.setSelection(0);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    /*
        Memulai timer
    */
        Intent timerService = new Intent(getBaseContext(), TimerService.class);
        stopService(timerService);
        Bundle timerValue = new Bundle();
        timerValue.putInt("key.interval", 300000);
        timerService.putExtras(timerValue);

        startService(timerService);
    }

    /*
    Cek interaksi user
    */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // The same restart runs on each touch or key event, so the service is restarted for as
        // long as the user keeps interacting.
        Intent timerService = new Intent(getBaseContext(), TimerService.class);
        stopService(timerService);
        Bundle timerValue = new Bundle();
        timerValue.putInt("key.interval", 300000);
        timerService.putExtras(timerValue);

        startService(timerService);
    }

    /**
     * Builds a TLSv1.2 SSLContext with the default key managers, trust managers and random source
     * and creates an engine from it; a failure is only printed.
     */
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    private void getProductValue() {

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        // Posts the form field code=WIFIID to the product-value endpoint and expects JSON with
        // resultCode and a product array.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProductValue,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // The product array is read before resultCode is checked, so a
                            // response without it ends in the JSONException catch and the list is
                            // left untouched.
                            JSONArray product = obj.getJSONArray("product");

                            // matches("0") needs the whole string to be "0", so it behaves like an
                            // exact comparison here.
                            if (obj.getString("resultCode").matches("0")) {
                                // Clearing first keeps a repeated response from appending
                                // duplicate denominations.
                                productsNominal.clear();
                                for (int i=0; i<product.length(); i++){
                                    JSONArray value = product.getJSONObject(i).getJSONArray("value");
                                    for (int j=0; j<value.length();j++){
                                        // Keeps the text before the first dot of each value, so
                                        // "25000.00" becomes "25000" and "25000" stays as it is.
                                        String[] nominal = value.get(j).toString().split("\\.");
                                        productsNominal.add(nominal[0]);
                                        denomAdapter.notifyDataSetChanged();
                                    }

                                    // Supply for spinner
                                    denomAdapter = new ArrayAdapter<String>(VoucherWifiActivity.this, android.R.layout.simple_dropdown_item_1line, productsNominal);
                                    materialDesignSpinnerdenom.setAdapter(denomAdapter);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Network and HTTP failures go to ErrorHandle.onFailure; the spinner keeps
                        // whatever entries it already had.
                        ErrorHandle.onFailure(VoucherWifiActivity.this, error);
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("code", "WIFIID");
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    private void BeliVoucherInquiry(final String amount) {

        System.out.println("idTmoney " + modelUser.getIdTmoney());
        System.out.println("idFusion " + modelUser.getIdFusion());
        System.out.println("amount "+amount);

        // The progress dialog shown here is dismissed first thing in both the success and error
        // callbacks.
        TmoneyProgressDialog.show(this);

        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.beliPulsa,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());

                            // Only a resultCode of exactly "0" leads to the confirmation screen;
                            // any other value shows resultDesc instead.
                            if (obj.getString("resultCode").equals("0")) {
                                // getString throws if any of these keys is missing, which skips
                                // the navigation and shows the generic error dialog from the catch
                                // block.
                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                code = obj.getString("productCode");
                                billAmount = obj.getString("billAmount");
                                feeAmount = obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                billNumber = obj.getString("billNumber");
                                productName = obj.getString("productName");
                                // The institution is forwarded only as an extra and is not kept in
                                // a field.
                                String ins = obj.getString("institution");


                                Intent intent = new Intent(VoucherWifiActivity.this, VoucherWifiKonfirmasiActivity.class);
                                intent.putExtra("code", code);
                                intent.putExtra("refNo", refNo);
                                intent.putExtra("transcatinId", transcatinId);
                                intent.putExtra("billAmount", billAmount);
                                intent.putExtra("feeAmount", feeAmount);
                                intent.putExtra("totalAmount", totalAmount);
                                intent.putExtra("billNumber",billNumber);
                                intent.putExtra("productName", productName);
                                intent.putExtra("institution",ins);
                                startActivity(intent);
                            } else {
                                // The dialog's yes button only dismisses it and its no button does
                                // nothing, so the user stays on this screen to pick again.
                                TmoneyDialog.showDialog1(VoucherWifiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response that is not valid JSON, or is missing an expected key,
                            // ends here with a fixed retry message.
                            TmoneyDialog.showDialog1(VoucherWifiActivity.this, "Info", "Terjadi kesalahan, silakan coba lagi.", new DialogActions() {
                                @Override
                                public void yesClicked(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void noClicked(Dialog dialog) {

                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(VoucherWifiActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "1");
                params.put("productCode", "WIFIID");
                params.put("billNumber", "WIFIID");
                params.put("amount",amount);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);
                System.out.println("idTmoney " + modelUser.getIdTmoney());
                System.out.println("idFusion " + modelUser.getIdFusion());
                System.out.println("transactionType 1");
                System.out.println("productCode WIFIID");
                System.out.println("billNumber WIFIID");
                System.out.println("amount " +  amount);
                System.out.println("terminal " + TmoneyApp.terminalApp);

                return params;
            }
        };

        // Sets the initial timeout to 2500 ms with the default retry count and backoff multiplier,
        // so on a timeout Volley sends the same POST again.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request runs asynchronously; the method returns right away, with only the progress
        // dialog showing until a callback fires.
        requestQueue.add(objectRequest);
    }
}
