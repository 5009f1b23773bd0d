/*
 * Runs the internet-bill payment screen: it loads a product list from the server into a spinner,
 * and on the pay button it sends a bill inquiry for the chosen product code, bill number and
 * amount. getProduct stores the product JSON array in result, and getProductName copies the names
 * in the same order into productlist, so one spinner position indexes both. onItemSelected maps a
 * position back to a code through getCodeProduct and keeps it in kodeproduk, which the pay button
 * reads. A successful inquiry passes the returned bill details to the confirmation activity, and
 * any other result code shows a dialog with the server's description. On resume and on each user
 * interaction, TimerService is stopped and started again with a 300000 ms interval.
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
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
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
 * The activity is its own spinner listener, so every selection change rewrites kodeproduk.
 */
public class TagihanInternetActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    EditText input_nomor, input_jumlah_pembayaran;
    TextView tv_saldo, tv_header, tv_notifikasi;
    TextInputLayout jumlah_pembayaran, kode;
    Button btn_bayar, btn_ok;
    /**
     * kodeproduk stays null until the spinner reports a selection, and the pay button sends
     * nothing while it is null; the other strings hold the fields of the last successful inquiry
     * reply.
     */
    String kodeproduk, refNo, transcatinId, billAmount, feeAmount, totalAmount, billNumber, productName, customerName, value1, value2;
    private FirebaseAnalytics analytic;


    private List<Product> productItem = new ArrayList<Product>();
    Spinner materialDesignSpinner;
    ArrayList<String> productlist;
    ArrayAdapter adapter;

    RequestQueue requestQueue;
    /**
     * Product array from the last successful getProduct reply, null before it arrives; element i
     * matches spinner position i.
     */
    private JSONArray result;

    /**
     * Both models are replaced in onCreate by what the datasources return from local storage.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_internet);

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

        //firebaseAnalytic
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TagihanInternetActivity");
        analytic.logEvent("ScreenView", bundle);

        setTitle("TAGIHAN INTERNET");

        // The request is only queued here, before productlist and the spinner are assigned below;
        // getProductName uses those fields when the reply is handled.
        getProduct("BILLING", "INTERNET");
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance comes from the locally stored profile, not from a server call on this
        // screen.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        input_nomor = findViewById(R.id.input_no_langganan);
        kode = findViewById(R.id.kode);
        input_jumlah_pembayaran = findViewById(R.id.et_jumlah_pembayaran);
        jumlah_pembayaran = findViewById(R.id.jumlah_pembayaran);
        btn_bayar = findViewById(R.id.btn_bayar_inet);
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator);

        productlist = new ArrayList<String>();
        productItem = new ArrayList<Product>();
        // This adapter starts over an empty list; getProductName later sets a new adapter over the
        // filled list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, productlist);
        materialDesignSpinner.setAdapter(adapter);

        materialDesignSpinner.setOnItemSelectedListener(this);

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are read on every click, so the latest text is validated and sent.
                value1 = input_nomor.getText().toString();
                value2 = input_jumlah_pembayaran.getText().toString();

                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "BayarTagihanInternet");
                analytic.logEvent("action", bundle);

                // Each field's error is set or cleared on every click, so a corrected field loses
                // its old message.
                if (TextUtils.isEmpty(value1)) {
                    input_nomor.setError("Mohon Masukan No Tagihan Anda");
                } else {
                    input_nomor.setError(null);
                }
                if (TextUtils.isEmpty(value2)) {
                    input_jumlah_pembayaran.setError("Mohon Masukan Jumlah Pembayaran Anda");
                } else if (kodeproduk != null) {
                    // The inquiry is sent with whatever product code the spinner last reported,
                    // once the product list has come.
                    BayarTagihanInquiry(kodeproduk, input_nomor.getText().toString(), input_jumlah_pembayaran.getText().toString());
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Posts group and type as form parameters and handles three outcomes: resultCode "0" fills the
     * spinner, "GL-007" clears the stored session and opens login, and any other code is ignored.
     * A body that is not JSON or lacks resultCode is only printed.
     */
    private void getProduct(final String type, final String group) {
        // The queue is created lazily and then shared with BayarTagihanInquiry.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProduct, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // String.matches must match the whole string, so only a resultCode of exactly
                    // "0" counts as success.
                    if (obj.getString("resultCode").matches("0")) {
                        try {
                            result = obj.getJSONArray("product");
                            getProductName(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (obj.getString("resultCode").matches("GL-007")) {
                        // Both local records are removed before login opens, so the next screen
                        // finds no user or profile.
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(TagihanInternetActivity.this, loginActivity.class);
                        // CLEAR_TOP drops activities above an existing login instance in the task
                        // instead of stacking a new one on top.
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
                        // Network and HTTP failures go to the shared handler; no retry policy is
                        // set here, so the queue's default applies.
                        ErrorHandle.onFailure(TagihanInternetActivity.this, error);
                    }
                }) {

            // Volley sends these as a form-encoded body because the request is a POST.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("group", group);
                params.put("type", type);

                return params;
            }

        };
        requestQueue.add(objectRequest);
    }

    /**
     * Names are appended in array order, so spinner position i shows the name of result element i.
     */
    private void getProductName(JSONArray j) {
        //Traversing through all the items in the json array
        for (int i = 0; i < j.length(); i++) {
            try {
                //Getting json object
                JSONObject json = j.getJSONObject(i);

                //Adding the name of the product to array list
                productlist.add(json.getString("name"));
            } catch (JSONException e) {
                // An element without a readable name is skipped and the loop moves on to the next
                // index.
                e.printStackTrace();
            }
        }
        //Setting adapter to show the items in the spinner
        materialDesignSpinner.setAdapter(new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, productlist));

    }

    /**
     * Reads the code of the element at the spinner position; for position 2 it returns
     * result[2]["code"]. If the index is out of range or the element lacks "code", JSONException
     * is caught and "" is returned.
     */
    private String getCodeProduct(int position) {
        String code = "";
        try {
            JSONObject json = result.getJSONObject(position);
            code = json.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * Shows a progress dialog, then posts the inquiry; both the success and the error listener
     * dismiss the dialog before doing anything else.
     */
    private void BayarTagihanInquiry(final String productCode, final String nomor, final String amount) {
        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(productCode);
        System.out.println(nomor);
        System.out.println(amount);

        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // All eight fields are read before the intent is built; a missing key throws
                    // JSONException, which the catch below reports as a ParseError, so the
                    // confirmation screen does not open.
                    if (obj.getString("resultCode").matches("0")) {
                        transcatinId = obj.getString("transactionID");
                        refNo = obj.getString("refNo");
                        billAmount = obj.getString("billAmount");
                        feeAmount = obj.getString("feeAmount");
                        totalAmount  = obj.getString("totalAmount");
                        billNumber = obj.getString("billNumber");
                        productName = obj.getString("productName");
                        customerName = obj.getString("customerName");

                        Intent intent = new Intent(TagihanInternetActivity.this, TagihanInternetKonfirmasiActivity.class);
                        // The code extra reads the field at reply time, which equals productCode
                        // unless the spinner changed while the request was pending.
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
                    } else {
                        // Any non-zero result code is shown in this dialog; it is cancelable, so
                        // back or a tap outside also closes it.
                        final Dialog dialog = new Dialog(TagihanInternetActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_eror);
                        dialog.setCancelable(true);
                        tv_header = dialog.findViewById(R.id.tv_header);
                        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                        btn_ok = dialog.findViewById(R.id.btn_ok);
                        tv_header.setText("Info");
                        // If resultDesc is absent, the exception goes to the catch below instead
                        // of showing an empty dialog.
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
                    // Wrapping the JSONException in a ParseError lets the same handler that deals
                    // with network errors report the failure.
                    ErrorHandle.onFailure(TagihanInternetActivity.this, new ParseError(e));
                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihanInternetActivity.this, error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Identity and token come from the stored user loaded in onCreate.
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
        // Timeout 2500 ms with one retry; Volley adds timeout × multiplier before retrying, so the
        // second attempt waits 2500 + 2500 = 5000 ms.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1.0f));
        requestQueue.add(objectRequest);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Runs on every selection change, including the automatic first one after the list loads.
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
        // Stopping before starting restarts the service, so it begins a new 300000 ms
        // (five-minute) interval instead of continuing the old one.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Same restart as onResume; every touch or key press on this screen starts the five-minute
        // interval again.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }
}
