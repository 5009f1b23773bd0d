/*
 * Lets the user pay a pay-TV bill. On create it shows the stored balance and posts the group "TV"
 * to the product endpoint, then fills a spinner with the returned product names. Choosing a row
 * stores that product's code in kodeproduk, which is read back from the same JSON array by
 * position. The pay button sends that code and the typed bill number to the bill endpoint: a zero
 * bill shows a notice, a nonzero one opens the confirmation screen with the inquiry fields, and
 * other result codes show dialogs. Both requests share one lazily created Volley queue, which is
 * stopped on destroy.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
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

/**
 * The activity is its own spinner listener, so selection events land in onItemSelected below. The
 * result fields are written by the inquiry response and copied into the confirmation intent.
 */
public class TagihanTvActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    private static final int RESULT_PICK_CONTACT = 99;
    private List<Product> productItem = new ArrayList<>();
    /**
     * Created on first use by getProduct or BayarTagihanInquiry and shared by both; onDestroy
     * stops it.
     */
    RequestQueue requestQueue;
    ModelUser modelUser = new ModelUser();
    /**
     * Built with the activity as context at construction, before onCreate runs; the actual reads
     * happen in onCreate.
     */
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    private CountDownTimer timer;
    private FirebaseAnalytics analytic;
    Spinner materialDesignSpinner;
    TextView tv_saldo,tv_header, tv_notifikasi,tv_perhatian_dua;
    EditText input_nomor,input_operator;
    Button btn_bayar, btn_batal, btn_ok;
    ArrayList<String> productlist;
    ArrayAdapter adapter;
    /**
     * Product array from the last successful product response. getCodeProduct indexes it by
     * spinner position, so it stays null until that response arrives.
     */
    private JSONArray result;
    /**
     * kodeproduk stays null until a spinner row is selected, and the pay button checks for that;
     * the other fields are overwritten by each successful inquiry.
     */
    String kodeproduk, billNumber, refNo, billAmount, feeAmount,totalAmount, customerName, productName,transcatinId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_tv);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("TAGIHAN TV BERBAYAR");

        //start analytic
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TagihanTvActivity");
        analytic.logEvent("ScreenView", bundle);

        // The user's ids and token are later sent with the inquiry; the profile only supplies the
        // balance shown on this screen.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // This is sent before the spinner and list below are created. Volley delivers responses on
        // the main thread, and onCreate also runs there, so the callback that writes to
        // productlist and the spinner cannot run before onCreate returns.
        getProduct("TV");

        tv_perhatian_dua = findViewById(R.id.tv_perhatian_dua);
        input_nomor = findViewById(R.id.et_nomor_tagihan);
        btn_bayar = findViewById(R.id.btn_bayar_telepon);
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator);

        productlist = new ArrayList<String>();
        productItem = new ArrayList<>();
        // The empty adapter keeps the spinner valid until getProductName installs its own adapter
        // over this same list.
        adapter = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, productlist);

        materialDesignSpinner.setAdapter(adapter);
        // Once the list has rows, the Spinner reports its initial selection, so kodeproduk gets
        // the first product's code without the user touching the spinner.
        materialDesignSpinner.setOnItemSelectedListener(this);

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //logging
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "BayarTagihanTv");
                analytic.logEvent("action", bundle);

                // kodeproduk is null until onItemSelected has run, for example before the product
                // list loads. The tap is still logged, but no request is made.
                if (kodeproduk == null) {
                    return;
                }
                // The bill number is sent exactly as typed; no format check is made here.
                BayarTagihanInquiry(kodeproduk,input_nomor.getText().toString());



            }
        });


    }

    /**
     * Posts the group as the form field "group" and handles the reply on the main thread: code "0"
     * fills the spinner, GL-007 clears the stored user and goes to login, and anything else shows
     * resultDesc.
     */
    private void getProduct(final String group) {
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURLProd + TmoneyApp.getProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // String.matches is a whole-string regex match, so only exactly "0"
                            // takes this branch; "00" or " 0" fall through to the other checks.
                            if (obj.getString("resultCode").matches("0")){

                                try {
                                    // The array is kept so that spinner positions can be mapped
                                    // back to product codes.
                                    result = obj.getJSONArray("product");
                                    getProductName(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ErrorHandle.onFailure(TagihanTvActivity.this, new ParseError(e));
                                }

                            } else
                            if (obj.getString("resultCode").matches("GL-007")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TagihanTvActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                // Any other code shows the server's resultDesc in a one-button
                                // info dialog that only dismisses itself.
                                TmoneyDialog.showDialog1(TagihanTvActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                            // A body that is not JSON, or one without resultCode or resultDesc,
                            // ends up here.
                            ErrorHandle.onFailure(TagihanTvActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        err.printStackTrace();
                        // Network and HTTP failures are passed to ErrorHandle with the original
                        // Volley error.
                        ErrorHandle.onFailure(TagihanTvActivity.this, err);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as a form-encoded POST body.
                Map<String,String> map = new HashMap<>();
                map.put("group", group);
                return map;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * Appends each entry's name to productlist in array order, then installs a fresh adapter so
     * the spinner shows them. Spinner position i is read back as index i of result by
     * getCodeProduct. An entry without a name is logged and adds no row.
     */
    private void getProductName(JSONArray j) {
        //Traversing through all the items in the json array
        for (int i = 0; i < j.length(); i++) {
            try {
                //Getting json object
                JSONObject json = j.getJSONObject(i);
                productlist.add(json.getString("name"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        materialDesignSpinner.setAdapter(new ArrayAdapter<String>(TagihanTvActivity.this, android.R.layout.simple_spinner_dropdown_item, productlist));
    }

    /**
     * Returns the code at this index of result. If the lookup throws, it returns an empty string
     * instead, for example for position 5 of a three-entry array.
     */
    private String getCodeProduct(int position){
        String code = "";
        try {
            code = result.getJSONObject(position).getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        tv_perhatian_dua.setText("Cek total pembayaran saat melakukan konfirmasi transaksi.");
        kodeproduk = getCodeProduct(position);

    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
    }

    /**
     * The progress dialog is shown before the request is queued. Both listeners dismiss it first,
     * so it stays up for the whole request, up to the 50 s timeout below.
     */
    private void BayarTagihanInquiry(final String productCode, final String nomor){
        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(productCode);
        System.out.println(nomor);
        TmoneyProgressDialog.show(TagihanTvActivity.this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try{
                            final JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Every key read in this branch must be present. A missing key throws
                            // JSONException, and the catch below shows ErrorHandle's parse notice
                            // after the progress dialog is gone.
                            if (obj.getString("resultCode").matches("0")){

                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                billAmount = obj.getString("billAmount");
                                feeAmount = obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                billNumber = obj.getString("billNumber");
                                productName = obj.getString("productName");
                                customerName = obj.getString("customerName");
                                // addInfo must be a JSON object, because getJSONObject throws
                                // otherwise. Its info1 value is only read in the nonzero-bill
                                // branch.
                                JSONObject addInfo = obj.getJSONObject("addInfo");

                                // billAmount is compared as text with a whole-string regex, so
                                // only exactly "0" counts as no bill; "0.00" or "00" go on to the
                                // confirmation screen.
                                if (billAmount.matches("0")){
                                    TmoneyDialog.showDialog1(TagihanTvActivity.this, "Info", "Tidak ada tagihan", new DialogActions() {
                                        @Override
                                        public void yesClicked(Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void noClicked(Dialog dialog) {

                                        }
                                    });
                                }else {
                                    // Carries the inquiry result to the confirmation screen. The
                                    // product code is the one sent with the inquiry.
                                    Intent intent = new Intent(TagihanTvActivity.this,TagihanTvKonfirmasiActivity.class);
                                    intent.putExtra("code" ,productCode);
                                    intent.putExtra("refNo" ,refNo);
                                    // Extras are looked up by exact key, so each key spelling
                                    // here, including transcatinId, is part of the contract with
                                    // the confirmation screen.
                                    intent.putExtra("transcatinId" ,transcatinId);
                                    intent.putExtra("billAmount" ,billAmount);
                                    intent.putExtra("feeAmount" ,feeAmount);
                                    intent.putExtra("customerName" ,customerName);
                                    intent.putExtra("totalAmount" ,totalAmount);
                                    intent.putExtra("billNumber" ,billNumber);
                                    intent.putExtra("productName" ,productName);
                                    intent.putExtra("info1", addInfo.getString("info1"));
                                    startActivity(intent);
                                }
                            } else
                            if (obj.getString("resultCode").matches("GL-004")){
                                ShowDialogTidakCukup(obj.getString("resultDesc"), obj.getString("totalAmount"));
                            }else{
                                // Any other result code gets a one-button error dialog showing the
                                // server's resultDesc.
                                final Dialog dialog = new Dialog(TagihanTvActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);
                                // These view fields are reassigned each time a dialog is built, so
                                // they point at the views of the newest dialog.
                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok = dialog.findViewById(R.id.btn_ok);
                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.getString("resultDesc"));
                                dialog.show();
                                // The listener is attached after show() and only cancels this
                                // dialog.
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorHandle.onFailure(TagihanTvActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        TmoneyProgressDialog.dismiss();
                        err.printStackTrace();
                        ErrorHandle.onFailure(TagihanTvActivity.this, err);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                // idTmoney, idFusion and token come from the user read in onCreate; terminal and
                // apiKey are app-wide constants.
                map.put("idTmoney", modelUser.getIdTmoney());
                map.put("idFusion", modelUser.getIdFusion());
                map.put("token", modelUser.getToken());
                map.put("transactionType", "1");
                map.put("productCode", productCode);
                map.put("billNumber", nomor);
                map.put("terminal", TmoneyApp.terminalApp);
                map.put("apiKey", TmoneyApp.publicKeyApp);
                return map;
            }
        };
        // 50 s timeout, no retries, backoff multiplier 1. Up to 50 s can pass before the error
        // listener runs, and the same POST reaches the server at most once.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                1
        ));
        requestQueue.add(objectRequest);
    }

    /**
     * Shown for GL-004. The body is resultDesc, then a period, a new line and the rupiah-formatted
     * totalAmount. TOP UP opens the top-up screen without closing this dialog; Oke only cancels
     * it.
     */
    private void ShowDialogTidakCukup(String body, final String amount){
        final Dialog dialog = new Dialog(TagihanTvActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        // btn_ok is bound here to the btn_kirim view of this layout, and btn_batal is relabelled
        // below as the top-up action.
        btn_ok = dialog.findViewById(R.id.btn_kirim);

        tv_header.setText("Transaksi Gagal");
        tv_notifikasi.setText(body+".\n Total Tagihan Anda "+TmoneyRupiah.convert(amount));
        btn_batal.setText("TOP UP");
        btn_ok.setText("Oke");
        dialog.show();
        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagihanTvActivity.this, TambahSaldoActivity.class);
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so product or inquiry requests still queued
        // are no longer dispatched once the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping and then starting TimerService on each resume sends it a new start with the
        // interval extra every time the screen comes back.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle b = new Bundle();
        b.putInt("key.interval", 5*60000); // 5 minutes

        intent.putExtras(b);
        startService(intent);
    }
}
