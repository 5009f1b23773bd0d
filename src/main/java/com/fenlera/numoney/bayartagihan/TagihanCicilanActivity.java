/*
 * Runs the installment bill payment screen: a product list for the group "KREDIT" is fetched from
 * the server and shown in a spinner, and the chosen spinner position is mapped back to a product
 * code through the stored JSON array. The pay button checks the bill number and amount, then posts
 * an inquiry. A successful inquiry with a nonzero bill opens TagihanCicilanKonfirmasiActivity.
 * "GL-004" shows an insufficient-balance dialog with a top-up option, and other result codes show
 * an error dialog. Both requests share one request queue, which is stopped when the activity is
 * destroyed, and resuming or touching the screen restarts TimerService with a 300000 ms interval.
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
 * Registered as the spinner's own selection listener in onCreate, so each selection change lands
 * in onItemSelected, which keeps kodeproduk in step with the spinner.
 */
public class TagihanCicilanActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    EditText input_nomor, input_jumlah_pembayaran;
    Button btn_ok, btn_batal;
    Button btn_bayar;
    TextInputLayout jumlah_pembayaran, nomor_tagihan;
    Spinner materialDesignSpinner;
    String value1, value2;

    private static final int RESULT_PICK_CONTACT = 99;
    RequestQueue requestQueue;
    TextView tv_saldo, tv_perhatian_dua, tv_header, tv_notifikasi;
    /**
     * Filled from a successful inquiry response and, except institution, passed as extras to the
     * confirmation screen; transcatinId is spelled this way both here and in the extra key.
     */
    String transcatinId, refNo, billAmount, feeAmount, totalAmount, billNumber, kodeproduk, productName, customerName, institution;
    private CountDownTimer timer;

    private List<Product> productItem = new ArrayList<>();
    ArrayAdapter adapter;
    /**
     * Holds product names in the same order as the entries of result, so a spinner position
     * doubles as an index into result in getCodeProduct.
     */
    ArrayList<String> productlist;
    /**
     * Set only when the product request returns resultCode "0"; it stays null until then.
     */
    private JSONArray result;

    UserDatasource userDb;
    ModelUser modelUser = new ModelUser();

    ProfilDatasource profilDb;
    ModelProfil modelProfil = new ModelProfil();

    private FirebaseAnalytics analytic;

    /**
     * The datasources are built with the activity as their context before onCreate runs, and are
     * first queried there for the stored user and profile.
     */
    public TagihanCicilanActivity() {
        userDb = new UserDatasource(this);
        profilDb = new ProfilDatasource(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_cicilan);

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
        setTitle("TAGIHAN CICILAN");

        //ganalytic
        analytic = FirebaseAnalytics.getInstance(this);
        // Logs a "ScreenView" event whose ScreenName names this activity.
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TagihanCicilanActivity");
        analytic.logEvent("ScreenView", bundle);

        // Replaces the placeholder models with the stored records; the user's idTmoney, idFusion
        // and token later go into every inquiry's parameters.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // The request is asynchronous, so its listener runs after this method and appends to
        // productlist, which is created further down.
        getProduct("KREDIT");

        tv_perhatian_dua = findViewById(R.id.tv_perhatian_dua);

        input_nomor = findViewById(R.id.et_nomor_tagihan);
        nomor_tagihan = findViewById(R.id.nomor_tagihan);

        input_jumlah_pembayaran = findViewById(R.id.et_jumlah_pembayaran);
        jumlah_pembayaran = findViewById(R.id.jumlah_pembayaran);

        btn_bayar = findViewById(R.id.btn_bayar_cicilan);
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator_cicilan);

        productlist = new ArrayList<String>();

        productItem = new ArrayList<Product>();

        // Starts empty; getProductName later swaps in a new adapter over the same list once names
        // arrive.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, productlist);
        materialDesignSpinner.setAdapter(adapter);
        materialDesignSpinner.setOnItemSelectedListener(this);

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                value1 = input_nomor.getText().toString();
                value2 = input_jumlah_pembayaran.getText().toString();

                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "BayarTagihanCicilan");
                analytic.logEvent("action", bundle);

                // The number error is set or cleared independently of the amount check, so both
                // fields can show their errors from one tap.
                if (TextUtils.isEmpty(value1)) {
                    input_nomor.setError("Mohon Masukan No Tagihan Anda");
                } else {
                    input_nomor.setError(null);
                }

                // The inquiry runs only when both fields are filled and kodeproduk is not null;
                // e.g. number "123", amount "50000" but no selection reported yet (products still
                // loading) sends nothing and shows no message.
                if (TextUtils.isEmpty(value2)) {
                    input_jumlah_pembayaran.setError("Mohon Masukan Jumlah Pembayaran Anda");
                } else if (!TextUtils.isEmpty(value1) && kodeproduk != null) {
                    BayarCicilanInquiry(kodeproduk,input_nomor.getText().toString(),input_jumlah_pembayaran.getText().toString());
                }


            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Posts the group name and reads the "product" array; resultCode "0" (matches is a
     * whole-string regex, so only exactly "0") stores the array and fills the names, "GL-007" logs
     * the user out, and any other code is ignored.
     */
    private void getProduct(final String group){
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(TagihanCicilanActivity.this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if (obj.getString("resultCode").matches("0")){
                                try {
                                    result = obj.getJSONArray("product");

                                    getProductName(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            else if (obj.getString("resultCode")
                                    .matches("GL-007")) {
                                // Deletes the stored user and profile before opening the login
                                // screen, so the next login starts without the old credentials.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TagihanCicilanActivity.this, loginActivity.class);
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
                // Network and HTTP failures go to ErrorHandle after printing the stack trace; no
                // retry policy is set for this request.
                ErrorHandle.onFailure(TagihanCicilanActivity.this, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("group", group);
                return params;
            }

        };

        requestQueue.add(objectRequest);
    }

    /**
     * Appends the "name" of each entry in array order; an entry whose lookup throws is logged and
     * left out of productlist.
     */
    private void getProductName(JSONArray j) {

        for(int i=0;i<j.length();i++){

            try {
                JSONObject json = j.getJSONObject(i);
                productlist.add(json.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A fresh adapter over the filled list makes the spinner show the names; with items
        // present the spinner reports its first position, which sets kodeproduk through
        // onItemSelected.
        materialDesignSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, productlist));
    }

    /**
     * Looks up the entry at the spinner position in result and returns its "code", or the empty
     * string when that lookup throws.
     */
    private String getCodeProduct(int position){
        String code = "";
        try {
            JSONObject json = result.getJSONObject(position);
            code = json.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    private void BayarCicilanInquiry(final String productCode, final String nomor, final String amount) {

        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(productCode);
        System.out.println(nomor);
        System.out.println(amount);
        // Shown before the request is queued and dismissed as the first step of either listener.
        TmoneyProgressDialog.show(this);
        // Each call reuses the request queue created by getProduct, building one only if none
        // exists yet.
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(TagihanCicilanActivity.this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed first in both listeners. A
                        // JSONException below then shows ErrorHandle's parse notice.
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println("Resp CC:" + response.toString());
                            // Only resultCode exactly "0" is success; each listed field is read
                            // with getString, so a missing one throws and lands in the ParseError
                            // path below.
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

                                // The zero check is a string match, so only "0" counts as no bill;
                                // e.g. "0.00" would not match and would go on to the confirmation
                                // screen.
                                if (billAmount.matches("0")){
                                    TmoneyDialog.showDialog1(TagihanCicilanActivity.this, "Info", "Tidak ada tagihan", new DialogActions() {
                                        @Override
                                        public void yesClicked(Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void noClicked(Dialog dialog) {

                                        }
                                    });
                                } else {
                                    // The "code" extra is read from kodeproduk, i.e. the spinner
                                    // selection when the response arrives, not from the
                                    // productCode parameter.
                                    Intent intent = new Intent(TagihanCicilanActivity.this, TagihanCicilanKonfirmasiActivity.class);
                                    intent.putExtra("code", kodeproduk);
                                    intent.putExtra("refNo", refNo);
                                    intent.putExtra("transcatinId", transcatinId);
                                    intent.putExtra("billAmount", billAmount);
                                    intent.putExtra("feeAmount", feeAmount);
                                    intent.putExtra("customerName", customerName);
                                    intent.putExtra("totalAmount", totalAmount);
                                    intent.putExtra("billNumber", billNumber);
                                    intent.putExtra("productName", productName);
                                    TagihanCicilanActivity.this.startActivity(intent);
                                }
                            } else if (obj.getString("resultCode").matches("GL-004")) {
                                // "GL-004" hands the server's description and totalAmount to the
                                // top-up dialog instead of the generic error dialog.
                                ShowDialogTidakCukup(obj.getString("resultDesc"), obj.getString("totalAmount"));
                            } else {
                                // Any other result code shows the server's resultDesc in a
                                // cancelable dialog_eror layout.
                                final Dialog dialog = new Dialog(TagihanCicilanActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);

                                // These dialog views are kept in activity fields, so each new
                                // dialog overwrites the references from the previous one.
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
                            ErrorHandle.onFailure(TagihanCicilanActivity.this, new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanCicilanActivity.this, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends the stored user identifiers and token with a fixed transactionType "1",
                // the chosen product code, the typed bill number and amount, and the app terminal
                // and key values.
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

        // Each attempt times out after 2500 ms, with Volley's default retry count and backoff
        // multiplier.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);
    }
    /**
     * Builds a two-button dialog: "TOP UP" opens TambahSaldoActivity while the dialog stays open,
     * and "Oke" cancels it.
     */
    private void ShowDialogTidakCukup(String body, String amount) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);

        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        btn_ok = dialog.findViewById(R.id.btn_kirim);

        tv_header.setText("Transaksi Gagal");
        // The text joins the description and the converted amount; e.g. body "Saldo kurang" and
        // amount "150000" read "Saldo kurang.\n Total Tagihan Anda " followed by TmoneyRupiah's
        // rendering of 150000.
        tv_notifikasi.setText(body + ".\n Total Tagihan Anda " + TmoneyRupiah.convert(amount));
        btn_batal.setText("TOP UP");
        btn_ok.setText("Oke");
        dialog.show();

        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagihanCicilanActivity.this, TambahSaldoActivity.class);
                TagihanCicilanActivity.this.startActivity(intent);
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
        // Each selection recomputes the product code from result by the same index, so the value
        // sent by the pay button follows the latest selection.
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
    protected void onDestroy() {
        // Stops the queue shared by the product and inquiry requests; it is null only if no
        // request was ever made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Timer Service
        Intent i = new Intent(getBaseContext(), TimerService.class);
        stopService(i);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        i.putExtras(bundle);
        startService(i);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Repeats the resume restart on every touch or key event, so each interaction restarts the
        // service with the full 300000 ms interval.
        Intent i = new Intent(getBaseContext(), TimerService.class);
        stopService(i);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        i.putExtras(bundle);
        startService(i);
    }
}
