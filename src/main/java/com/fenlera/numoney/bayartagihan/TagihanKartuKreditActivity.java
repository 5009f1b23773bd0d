/*
 * Shows a credit card bill screen. It fetches the KARTUKREDIT product list into a spinner, takes a
 * bill number and an amount, and posts a bill inquiry whose reply decides the next screen.
 * onCreate loads the stored user and profile: the profile supplies the balance shown, and the user
 * supplies the credentials sent with the inquiry. The product JSON array is kept in result so that
 * a spinner position can be turned back into a product code, held in kodeproduk. A successful
 * inquiry with a non-zero bill forwards its values to TagihanKartuKreditKonfirmasiActivity, and
 * each resume or user input restarts TimerService.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class TagihanKartuKreditActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {


    private static final int RESULT_PICK_CONTACT = 99;
    TextView tv_saldo;
    Spinner materialDesignSpinner;
    ArrayList<String> productlist;
    ArrayAdapter adapter;
    RequestQueue requestQueue;
    private List<Product> productItem = new ArrayList<>();
    /**
     * Product array from the last successful product reply. getCodeProduct indexes straight into
     * it, so its order has to match the names in productlist.
     */
    private JSONArray result;
    EditText input_nomor, input_jumlah_pembayaran;
    /**
     * kodeproduk holds the code of the selected spinner item and is null until a selection is
     * reported. The fields after it hold the last successful inquiry reply, which the confirmation
     * intent is built from.
     */
    String value1, value2, kodeproduk, transcatinId, refNo, billAmount, feeAmount, totalAmount, billNumber, productName, customerName, institution;
    TextInputLayout nomor_tagihan, jumlah_pembayaran;
    Button btn_bayar;
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    Button btn_ok, btn_batal;
    TextView tv_notifikasi;
    TextView tv_header, tv_perhatian_dua;
    private CountDownTimer timer;
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    private FirebaseAnalytics analytic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_kartukredit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("TAGIHAN KARTU KREDIT");

        analytic = FirebaseAnalytics.getInstance(TagihanKartuKreditActivity.this);
        Bundle params = new Bundle();
        params.putString("ScreenName", "TagihanKartuKreditActivity");
        analytic.logEvent("ScreenView", params);

        // Read once here. Every later inquiry sends this user's ids and token, because modelUser
        // is not reassigned anywhere else in the activity.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance comes from the stored profile and is not refreshed from the server on this
        // screen.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // This only queues the request. Volley delivers the reply on the main thread after
        // onCreate returns, so productlist and the spinner assigned below are ready before
        // getProductName runs.
        getProduct("KARTUKREDIT");

        tv_perhatian_dua = findViewById(R.id.tv_perhatian_dua);
        input_nomor = findViewById(R.id.et_nomor_tagihan);
        nomor_tagihan = findViewById(R.id.nomor_tagihan);
        input_jumlah_pembayaran = findViewById(R.id.et_jumlah_pembayaran);
        jumlah_pembayaran = findViewById(R.id.jumlah_pembayaran);


        btn_bayar = findViewById(R.id.btn_bayar_kartukredit);
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator_kartukredit);

        productlist = new ArrayList<String>();
        productItem = new ArrayList<>();
        // Starts empty. getProductName later replaces this adapter with one built over the same
        // productlist.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, productlist);
        materialDesignSpinner.setAdapter(adapter);
        materialDesignSpinner.setOnItemSelectedListener(this);


        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                value1 = input_nomor.getText().toString();
                value2 = input_jumlah_pembayaran.getText().toString();

                //FireBase Analytic
                Bundle params = new Bundle();
                params.putString("ButtonClicked", "BayarTagihanKartuKredit");
                analytic.logEvent("action", params);

                // Both fields are checked on every click, so each empty field shows its own error
                // at the same time.
                if (TextUtils.isEmpty(value1)) {
                    input_nomor.setError("Mohon Masukan No Tagihan Anda");
                } else {
                    input_nomor.setError(null);
                }

                // A request goes out only when the amount is non-empty, the number is non-empty
                // and a product code has been set by a spinner selection.
                if (TextUtils.isEmpty(value2)) {
                    input_jumlah_pembayaran.setError("Mohon Masukan Jumlah Pembayaran Anda");
                } else if (!TextUtils.isEmpty(value1) && kodeproduk != null) {

                    // The bill number and amount are read again from the fields here, so they
                    // match value1 and value2 from this click. A tap before the product list has
                    // come sends nothing.
                    BayarKartuKreditInquiry(kodeproduk, input_nomor.getText().toString(), input_jumlah_pembayaran.getText().toString());
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
    }

    /**
     * Posts the group name to the product endpoint. It creates the shared request queue on first
     * use; BayarKartuKreditInquiry reuses the same queue.
     */
    private void getProduct(final String group) {
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(TagihanKartuKreditActivity.this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // String.matches tests a regular expression against the whole string,
                            // so only a resultCode of exactly "0" counts as success; "00" would
                            // not. A code other than "0" or "GL-007" does nothing and leaves the
                            // spinner empty.
                            if (obj.getString("resultCode").matches("0")) {
                                try {

                                    // This throws JSONException if the success reply has no
                                    // product array, and the inner catch then only logs it.
                                    result = obj.getJSONArray("product");
                                    getProductName(result);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (obj.getString("resultCode").matches("GL-007")) {

                                // On GL-007 the stored user and profile are deleted before the
                                // login screen opens. FLAG_ACTIVITY_CLEAR_TOP removes activities
                                // above an existing login instance in the task.
                                userDb.deleteUser();
                                profilDb.deleteProfil();

                                Intent intent = new Intent(TagihanKartuKreditActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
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
                        // Network and HTTP failures are handed to ErrorHandle.onFailure with this
                        // activity as context, and the spinner stays empty.
                        ErrorHandle.onFailure(TagihanKartuKreditActivity.this,error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("group", group);
                return params;
            }
        };


        requestQueue.add(objectRequest);

    }

    /**
     * Appends each item's name in array order, so spinner position i lines up with result index i
     * while every item has a name. An item whose name cannot be read is logged and skipped.
     */
    private void getProductName(JSONArray j) {
        //Traversing through all the items in the json array
        for (int i = 0; i < j.length(); i++) {
            try {
                //Getting json object
                JSONObject json = j.getJSONObject(i);


                //Adding the product name to the list
                productlist.add(json.getString("name"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //Setting adapter to show the items in the spinner
        materialDesignSpinner.setAdapter(new ArrayAdapter<String>(TagihanKartuKreditActivity.this, android.R.layout.simple_spinner_dropdown_item, productlist));
    }

    /**
     * Maps a spinner position back to the code at the same index in result. On a JSONException,
     * including an out-of-range position, it returns an empty string rather than null.
     */
    private String getCodeProduct(int position) {
        String code = "";

        try {
            //Getting object of given index
            JSONObject json = result.getJSONObject(position);

            //Fetching code from that object
            code = json.getString("code");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * Posts a bill inquiry for the chosen product, bill number and amount, then branches on
     * resultCode. A non-zero bill opens the confirmation screen; GL-004 shows the top-up dialog;
     * any other code or an unreadable reply shows an info dialog.
     */
    private void BayarKartuKreditInquiry(final String productCode, final String nomor, final String amount) {

        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(productCode);
        System.out.println(nomor);
        System.out.println(amount);

        // Shown before the request is queued, and dismissed first in both the success and the
        // error listener, so any reply closes it.
        TmoneyProgressDialog.show(TagihanKartuKreditActivity.this);

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(TagihanKartuKreditActivity.this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();

                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println("Resp CC:"+response.toString());
                            // On success, getString throws if any of the nine keys is missing.
                            // That jumps to the catch below, and fields assigned before the
                            // missing key keep their new values.
                            if (obj.getString("resultCode").matches("0")) {

                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                billAmount = obj.getString("billAmount");
                                feeAmount = obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                billNumber = obj.getString("billNumber");
                                productName = obj.getString("productName");
                                customerName = obj.getString("customerName");
                                institution = obj.getString("institution");

                                // Only the exact string "0" means no bill. A billAmount of "0"
                                // shows the info dialog and stays on this screen, while "150000",
                                // or even "0.00", opens the confirmation screen.
                                if (billAmount.matches("0")) {

                                    TmoneyDialog.showDialog1(TagihanKartuKreditActivity.this, "Info", "Tidak ada tagihan", new DialogActions() {
                                        @Override
                                        public void yesClicked(Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void noClicked(Dialog dialog) {

                                        }
                                    });


                                } else {
                                    // The extras come from the fields just filled from the reply.
                                    // institution is read above but not passed on.
                                    Intent intent = new Intent(TagihanKartuKreditActivity.this, TagihanKartuKreditKonfirmasiActivity.class);
                                    intent.putExtra("code", kodeproduk);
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


                            } else if (obj.getString("resultCode").matches("GL-004")) {

                                // GL-004 passes the server's description and the totalAmount from
                                // the same reply. If totalAmount is absent, getString throws and
                                // the generic error dialog appears instead.
                                ShowDialogTidakCukup(obj.getString("resultDesc"), obj.getString("totalAmount"));

                            } else {

                                // Any other resultCode shows resultDesc in the plain error layout.
                                // tv_header, tv_notifikasi and btn_ok are shared fields, so they
                                // point at whichever dialog was built last.
                                final Dialog dialog = new Dialog(TagihanKartuKreditActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);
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
                            // Reached when the body is not JSON or an expected key is missing. The
                            // user sees a generic retry message instead of the raw error.
                            TmoneyDialog.showDialog1(TagihanKartuKreditActivity.this, "Info", "Terjadi kesalahan, silakan coba lagi", new DialogActions() {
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
                        ErrorHandle.onFailure(TagihanKartuKreditActivity.this,error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Volley calls this when it sends the request. Values come from the user loaded in
                // onCreate and from the arguments captured by this call, and transactionType is
                // always the fixed string "1".
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "1");
                params.put("productCode", productCode);
                params.put("billNumber", nomor);
                params.put("amount", amount);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // With Volley's default of one retry and a backoff multiplier of 1, the first attempt
        // waits 2500 ms and the retry waits 2500 + 2500 × 1 = 5000 ms before the error listener
        // runs.
        int socketTimeout = 2500;//2.5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        objectRequest.setRetryPolicy(policy);
        requestQueue.add(objectRequest);

    }

    /**
     * Builds the two-button notice for GL-004. The body text is followed by the total converted
     * with TmoneyRupiah.convert; TOP UP opens TambahSaldoActivity and Oke cancels the dialog.
     */
    private void ShowDialogTidakCukup(String body, String amount) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        // The layout's btn_kirim view is stored in the shared btn_ok field, and both buttons get
        // new labels below.
        btn_ok = dialog.findViewById(R.id.btn_kirim);
        tv_header.setText("Transaksi Gagal");
        tv_notifikasi.setText(body + ".\n Total Tagihan Anda " + TmoneyRupiah.convert(amount));
        btn_batal.setText("TOP UP");
        btn_ok.setText("Oke");

        dialog.show();
        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagihanKartuKreditActivity.this, TambahSaldoActivity.class);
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Runs on each selection change. The code is looked up right away, so the pay button works
        // from kodeproduk and never needs the position.
        kodeproduk = getCodeProduct(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restart the inactivity timer service
        Intent i= new Intent(getBaseContext(), TimerService.class);
        // Stopping first means the startService below creates a fresh service instance that
        // receives the new interval. Without it, an already running instance would just get
        // another start command.
        stopService(i);

        Bundle mBundle = new Bundle();
        // 300000 ms is 5 minutes, passed under the "key.interval" extra.
        int milliseconds = 300000;
        mBundle.putInt("key.interval", milliseconds);
        i.putExtras(mBundle);
        startService(i);
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();

        // Android calls this for every key, touch or trackball event on the activity, so the
        // service is stopped and restarted with the same 300000 ms interval after each input.
        Intent i= new Intent(getBaseContext(), TimerService.class);
        stopService(i);

        Bundle mBundle = new Bundle();
        int milliseconds = 300000;
        mBundle.putInt("key.interval", milliseconds);
        i.putExtras(mBundle);
        startService(i);
    }
}
