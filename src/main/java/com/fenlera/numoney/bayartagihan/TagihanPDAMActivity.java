/*
 * Shows a bill-payment screen for the product group "PDAM": onCreate loads the stored user and
 * profile, shows the balance, and POSTs for that group's products to fill a spinner. Choosing a
 * spinner entry copies its product code into kodeproduk. The pay button sends an inquiry with the
 * user's ids, token, that code and the typed bill number. The reply leads to a no-bill dialog, a
 * confirmation screen carrying the bill details, an insufficient-balance dialog with a top-up
 * option, or a generic error dialog. Both requests share one lazily created queue, and
 * TimerService is restarted on resume and on every user interaction.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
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
import com.fenlera.numoney.loginActivity;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.models.Product;
import com.fenlera.numoney.tambahsaldo.TambahSaldoActivity;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagihanPDAMActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

/**
 * These string fields are filled from a successful inquiry reply and read when the confirmation
 * intent is built. kodeproduk holds the selected product's code and stays null until the spinner
 * reports a selection.
 */
String productName, transcatinId, refNo, billAmount, billNumber, feeAmount, totalAmount, kodeproduk, customerName, institution;
    TextView tv_header, tv_notifikasi, tv_saldo, tv_perhatian_dua;
    Button btn_ok, btn_bayar, btn_batal;
    EditText input_nomor;
    private FirebaseAnalytics analytic;
    private CountDownTimer timer;
    Spinner materialDesignSpinner;
    /**
     * Holds the product names shown in the spinner, in the same order as the entries of the
     * fetched product array.
     */
    ArrayList<String> productlist;
    ArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_pdam);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setTitle("TAGIHAN PDAM");
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TagihanPDAMActivity");
        analytic.logEvent("ScreenView", bundle);
        // The stored user's ids and token are later read by the inquiry's getParams, so they must
        // be loaded here before any pay click.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
        // The fetch is asynchronous and Volley delivers replies on the main thread, so the reply
        // cannot be handled before onCreate returns. By then productlist and the spinner, set up
        // on the lines below, already exist.
        getProduct("PDAM");
        tv_perhatian_dua= findViewById(R.id.tv_perhatian_dua);
        input_nomor = findViewById(R.id.et_nomor_tagihan);
        btn_bayar = findViewById(R.id.btn_bayar_pdam);
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator_pdam);
        productlist = new ArrayList<>();
        productItem= new ArrayList<>();
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, productlist);
        materialDesignSpinner.setAdapter(adapter);
        materialDesignSpinner.setOnItemSelectedListener(this);
        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked","BayarTagihanPDAM");
                analytic.logEvent("action", bundle);
                // A click before any product is selected does nothing, because kodeproduk is still
                // null.
                if (kodeproduk == null) {
                    return;
                }
                // The typed text is sent exactly as entered, including an empty string.
                BayarPDAMInquiry(kodeproduk,input_nomor.getText().toString());
            }
        });
    }
    RequestQueue requestQueue;
    /**
     * These fields are built when the activity is constructed, before onCreate runs. modelUser and
     * modelProfil are then replaced by the stored records.
     */
    private List<Product> productItem =new ArrayList<>();
    UserDatasource userDb = new UserDatasource(this);
    ProfilDatasource profilDb = new ProfilDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ModelUser modelUser = new ModelUser();

    private static final int RESULT_PICK_CONTACT =99;
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

    }

    //getProduct
    private JSONArray result;
    private void getProduct(final String group) {
        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProduct, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // String.matches needs the whole string to match, so only a resultCode of
                    // exactly "0" counts here. For example, "00" would not match.
                    if (obj.getString("resultCode").matches("0")){
                        try {
                            result = obj.getJSONArray("product");
                            getProductName(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (obj.getString("resultCode").matches("GL-007")){
                                    userDb.deleteUser();
                                    profilDb.deleteProfil();
                                    Intent intent = new Intent(TagihanPDAMActivity.this, loginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanPDAMActivity.this, error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("group",group);
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }
    private void getProductName(JSONArray j){
        // Spinner position i matches index i of result only while every entry yields a name,
        // because an entry whose name fails to parse is skipped and not added to the list.
        for(int i=0;i<j.length();i++){
            try {
                JSONObject json = j.getJSONObject(i);
                productlist.add(json.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The new adapter wraps the same productlist. Once it has items, the spinner reports its
        // first entry as selected, which fills kodeproduk.
        materialDesignSpinner.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, productlist));
    }

    /**
     * Returns the "code" of the product at the given spinner position. If that position has no
     * object or no code, it returns an empty string instead of throwing, so kodeproduk then
     * becomes "" rather than null.
     */
    private String getCodeProduct(int position) {
        String code="";
        try {
            code=result.getJSONObject(position).getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    private void BayarPDAMInquiry(final String productCode,final String nomor) {
        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(productCode);
        System.out.println(nomor);
        // The progress dialog opened here is dismissed first in both the success listener and the
        // error listener.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // Every one of the nine keys read below must be present. A missing key throws
                    // JSONException, which skips the dialogs and is reported as a ParseError.
                    if (obj.getString("resultCode").matches("0")){
                        transcatinId=obj.getString("transactionID");
                        refNo=obj.getString("refNo");
                        billAmount=obj.getString("billAmount");
                        feeAmount=obj.getString("feeAmount");
                        totalAmount=obj.getString("totalAmount");
                        billNumber=obj.getString("billNumber");
                        productName=obj.getString("productName");
                        customerName=obj.getString("customerName");
                        institution=obj.getString("institution");
                        // Only a billAmount of exactly "0" means there is nothing to pay. A value
                        // like "0.00" would go to the confirmation screen.
                        if (billAmount.matches("0")) {
                            TmoneyDialog.showDialog1(TagihanPDAMActivity.this, "Info", "Tidak ada tagihan", new DialogActions() {
                                @Override
                                public void yesClicked(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void noClicked(Dialog dialog) {

                                }
                            });
                        }else {
                            Intent intent = new Intent(TagihanPDAMActivity.this, TagihanPDAMKonfirmasiActivity.class);
                            // This is the productCode that was sent with the inquiry.
                            intent.putExtra("code", productCode);
                            intent.putExtra("refNo", refNo);
                            intent.putExtra("transcatinId", transcatinId);
                            intent.putExtra("billAmount", billAmount);
                            intent.putExtra("feeAmount", feeAmount);
                            intent.putExtra("customerName", customerName);
                            intent.putExtra("totalAmount", totalAmount);
                            intent.putExtra("billNumber", billNumber);
                            intent.putExtra("productName", productName);
                            startActivity(intent);
                        }
                    }else if (obj.getString("resultCode").matches("GL-004")){
                            // GL-004 passes the server's description and totalAmount to the dialog
                            // that offers a top-up.
                            ShowDialogTidakCukup(obj.getString("resultDesc"),obj.getString("totalAmount"));
                    }else {
                        // Any other result code shows the server's resultDesc in a plain error
                        // dialog.
                        final Dialog dialog = new Dialog(TagihanPDAMActivity.this);
                        dialog.requestWindowFeature(1);
                        dialog.setContentView(R.layout.dialog_eror);
                        dialog.setCancelable(true);
                        // These views are stored in shared fields, so the fields always point at
                        // the most recently opened dialog.
                        tv_header = dialog.findViewById(R.id.tv_header);
                        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                        btn_ok = dialog.findViewById(R.id.btn_ok);
                        tv_header.setText("Info");
                        tv_notifikasi.setText(obj.getString("resultDesc"));
                        dialog.show();
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or lacks a needed key, is routed through the
                    // same failure handler as a network error.
                    ErrorHandle.onFailure(TagihanPDAMActivity.this, new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanPDAMActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType","1");
                params.put("productCode", productCode);
                params.put("billNumber", nomor);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }

        };
        // The timeout is 2500 ms with one retry and a multiplier of 1.0. After the first attempt
        // times out, the timeout grows by 2500 × 1.0 to 5000 ms, so the request is sent at most
        // twice.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(2500,
                1,
                1.0f));
        requestQueue.add(objectRequest);
    }

    /**
     * Builds a dialog with the server message and the bill total. The "TOP UP" button opens the
     * top-up screen, and "Oke" closes the dialog.
     */
    private void ShowDialogTidakCukup(String body,String amount){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        btn_ok = dialog.findViewById(R.id.btn_kirim);
        tv_header.setText("Transaksi Gagal");
        // For example, a body of "X" gives "X.\n Total Tagihan Anda " followed by the amount as
        // formatted by TmoneyRupiah.
        tv_notifikasi.setText(body+".\n Total Tagihan Anda "+TmoneyRupiah.convert(amount));
        btn_batal.setText("TOP UP");
        btn_ok.setText("Oke");
        dialog.show();
        // Opening the top-up screen does not cancel this dialog.
        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagihanPDAMActivity.this, TambahSaldoActivity.class);
                startActivity(intent);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i,long id) {
        // Converts the selected position to a product code at once, so the pay click reads a ready
        // value instead of the spinner.
        kodeproduk= getCodeProduct(i);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

        @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still pending are no longer
        // processed after the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is stopped before it is started again so that it starts over with a fresh
        // interval.
        Intent service = new Intent(getBaseContext(), TimerService.class);
        stopService(service);
        Bundle seconds = new Bundle();
        // The interval is 5 × 60 × 1000 = 300000 ms, which is five minutes.
        seconds.putInt("key.interval", 5 * 60 * 1000);
        service.putExtras(seconds);
        startService(service);

    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Every touch or key press restarts the service the same way as onResume does, so the
        // five-minute interval counts from the latest interaction.
        Intent service = new Intent(getBaseContext(), TimerService.class);
        stopService(service);
        Bundle seconds = new Bundle();
        seconds.putInt("key.interval", 5 * 60 * 1000);
        service.putExtras(seconds);
        startService(service);
    }
}
