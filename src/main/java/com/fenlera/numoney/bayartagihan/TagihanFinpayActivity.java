/*
 * Activity that looks up a Finpay bill by payment code and hands the bill details on to a
 * confirmation screen. In onCreate it shows the balance from the locally stored profile and posts
 * a product request for group "TELEPON", keeping the first product returned. When pay is tapped
 * with a non-empty code and a loaded product, BayarTagihanInquiry posts the code with the stored
 * user's ids and token. A nonzero bill opens TagihanFinpayKonfirmasiActivity; other replies show a
 * dialog. onResume and every user interaction restart TimerService with a fresh interval.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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

public class TagihanFinpayActivity extends AppCompatActivity {
    private static final int RESULT_PICK_CONTACT = 99;
    private List<Product> productItem = new ArrayList<>();
    Button btn_bayar;
    Spinner materialDesignSpinner;
    /**
     * Holds the product array from the last getProduct reply with resultCode "0"; only its first
     * element is ever read.
     */
    private JSONArray result;
    TextInputLayout nomor_finpay;
    ArrayAdapter adapter;
    ArrayList<String> productlist;
    String kodeBayar;
    Button btn_batal, btn_ok;
    TextView tv_header, tv_notifikasi;
    /**
     * Filled from a successful inquiry reply and then copied one-to-one into the confirmation
     * Intent extras; they keep their last values between inquiries.
     */
    String kodeproduk, refNo, transcatinId, totalAmount, billAmount, feeAmount, billNumber, productName, customerName;
    TextView tv_saldo, tv_perhatian_dua;
    EditText input_nomor;
    /**
     * Created lazily by whichever request method runs first, then shared by getProduct and
     * BayarTagihanInquiry.
     */
    com.android.volley.RequestQueue requestQueue;
    /**
     * Replaced in onCreate by the stored user; its idTmoney, idFusion and token are read when each
     * inquiry's parameters are built.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    /**
     * Replaced only when getProduct receives resultCode "0". A click that comes before that
     * response sends nothing, as this default instance has no code.
     */
    Product product = new Product();
    private CountDownTimer timer;
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_finpay);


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
        setTitle("TAGIHAN FINPAY");

        // Logs one ScreenView event per creation, with the screen name as the only bundle value.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TagihanFinpayActivity");
        analytic.logEvent("ScreenView", bundle);

        // Both models come from local storage, so the balance shown below is the saved value and
        // is not refreshed from the server here.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
        // The request is asynchronous and its listener touches only product and result or leaves
        // for login, never the views, so it can be sent before the view lookups that follow.
        getProduct("TELEPON");
        tv_perhatian_dua = findViewById(R.id.tv_perhatian_dua);
        input_nomor = findViewById(R.id.et_nomor_tlp);
        nomor_finpay = findViewById(R.id.nomor_finpay);
        btn_bayar = findViewById(R.id.btn_bayar_telepon);
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator);


        productlist = new ArrayList<String>();
        productItem = new ArrayList<>();


        // Logs the tap before validating, so analytics counts taps with an empty code too.
        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kodeBayar = input_nomor.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "BayarTagihanTelepon");
                analytic.logEvent("action", bundle);
                // An empty field only sets an error on the EditText; no request is made.
                if (TextUtils.isEmpty(kodeBayar)) {
                    input_nomor.setError("Mohon Masukan Kode Pembayaran Finpay");
                } else if (product.getCode() != null) {
                    // Sends the same text that was checked above, so an empty code never reaches
                    // the inquiry. A tap before the product has come sends nothing.
                    BayarTagihanInquiry(product.getCode(), input_nomor.getText().toString());
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping first and then starting with the same Intent means the service always receives
        // the new extras; the interval is 5 * 60 * 1000 = 300000 ms.
        Intent timer = new Intent(getBaseContext(), TimerService.class);
        stopService(timer);
        // restart the timer service with a 5 minute interval
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 5 * 60 * 1000);
        timer.putExtras(extras);
        startService(timer);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Intent timer = new Intent(getBaseContext(), TimerService.class);
        stopService(timer);
        // restart the timer service with a 5 minute interval
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 5 * 60 * 1000);
        timer.putExtras(extras);
        startService(timer);
    }



    /**
     * Posts the group as a form field; resultCode "0" stores the first product, "GL-007" sends the
     * user to login, and any other code is ignored without feedback. Parse failures are only
     * printed.
     */
    private void getProduct(final String group) {
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Only the exact string "0" counts as success; the GL-007 branch below
                            // uses matches, which behaves like equality here because the pattern
                            // has no regex metacharacters.
                            if (obj.getString("resultCode").equals("0")) {
                                try {
                                    result = obj.getJSONArray("product");
                                    // An empty product array makes getJSONObject(0) throw; the
                                    // inner catch only prints it, so product keeps its previous
                                    // value and taps keep sending nothing.
                                    JSONObject json = result.getJSONObject(0);
                                    // product is replaced before its fields are read, so if a
                                    // later key such as "name" is missing it is left with the code
                                    // set and the remaining fields unset.
                                    product = new Product();
                                    product.setCode(json.getString("code"));
                                    product.setName(json.getString("name"));
                                    product.setType(json.getString("type"));
                                    product.setGroup(json.getString("group"));
                                    product.setOperator(json.getString("operator"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                // Deletes the stored user and profile rows before opening login;
                                // CLEAR_TOP removes activities above an existing login instance in
                                // the task.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TagihanFinpayActivity.this, loginActivity.class);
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
                        // Network and HTTP errors go to ErrorHandle.onFailure; the product stays
                        // unset if this is the first request.
                        ErrorHandle.onFailure(TagihanFinpayActivity.this, error);
                    }
                }
        ) {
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
     * Posts an inquiry for one bill number and routes the reply: "0" with a nonzero bill opens
     * confirmation, "0" with bill "0" shows "Tidak ada tagihan", "GL-004" shows the top-up dialog,
     * anything else shows resultDesc.
     */
    private void BayarTagihanInquiry(final String productCode, final String nomor) {
        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(productCode);
        System.out.println(nomor);
        // Shown before the request is queued; both the success and error listeners dismiss it
        // first, so it closes on every outcome Volley delivers.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // matches("0") needs the whole string to be "0", so "00" or "0.0" fall
                            // to the else branch.
                            if (obj.getString("resultCode").matches("0")) {
                                kodeproduk = obj.getString("productCode");
                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                billAmount = obj.getString("billAmount");
                                feeAmount = obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                billNumber = obj.getString("billNumber");
                                productName = obj.getString("productName");
                                customerName = obj.getString("customerName");
                                // Compared as text: billAmount "0" shows the info dialog, while
                                // "0.00" or "150000" both go on to the confirmation screen.
                                if (billAmount.matches("0")) {
                                    TmoneyDialog.showDialog1(TagihanFinpayActivity.this, "Info",
                                            "Tidak ada tagihan", new DialogActions() {
                                                @Override
                                                public void yesClicked(Dialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void noClicked(Dialog dialog) {
                                                }
                                            });
                                }else {
                                    Intent intent = new Intent(TagihanFinpayActivity.this, TagihanFinpayKonfirmasiActivity.class);
                                    // The product code travels under the key "code", not
                                    // "productCode"; the receiver must read these exact keys.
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
                            } else if(obj.getString("resultCode").matches("GL-004")){
                                // Both values come from the same reply; a missing "totalAmount"
                                // throws here and ends in the generic error dialog instead.
                                ShowDialogTidakCukup(obj.getString("resultDesc"), obj.getString("totalAmount"));
                            }
                            else {
                                // A fresh Dialog is built per reply, and tv_header, tv_notifikasi
                                // and btn_ok are repointed at its views, overwriting whatever the
                                // fields held before.
                                final Dialog dialog = new Dialog(TagihanFinpayActivity.this);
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
                            // Reached on unparseable JSON or any missing key; fields assigned
                            // before the failing key keep their new values, and the user sees the
                            // generic retry message.
                            e.printStackTrace();
                            TmoneyDialog.showDialog1(TagihanFinpayActivity.this, "Info",
                                    "Terjadi kesalahan, silakan coba lagi", new DialogActions() {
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
                        // Dismissed before delegating, so the progress dialog does not stay over
                        // ErrorHandle's response.
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihanFinpayActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "1");
                params.put("productCode", productCode);
                params.put("billNumber", nomor);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Timeout 2500 ms with one retry and backoff multiplier 1: the retry timeout becomes 2500
        // + 2500 × 1 = 5000 ms, so at most two attempts are made.
        objectRequest.setRetryPolicy((new DefaultRetryPolicy(2500, 1, 1f)));
        requestQueue.add(objectRequest);
    }

    /**
     * Builds the insufficient-balance dialog from dialog_notif_button, relabelling its two
     * buttons. With body "Saldo tidak cukup" and amount "50000" the text reads "Saldo tidak
     * cukup." then a new line and " Total Tagihan Anda " followed by
     * TmoneyRupiah.convert("50000").
     */
    private void ShowDialogTidakCukup(String body, String amount) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        // Cancelable, so back or an outside tap closes it as well as the Oke button.
        dialog.setCancelable(true);
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        btn_ok = dialog.findViewById(R.id.btn_kirim);
        tv_header.setText("Transaksi Gagal");
        tv_notifikasi.setText(body + ".\n Total Tagihan Anda " + TmoneyRupiah.convert(amount));
        btn_batal.setText("TOP UP");
        btn_ok.setText("Oke");
        dialog.show();
        // Opens TambahSaldoActivity without closing the dialog, so the dialog is still showing
        // when the user comes back.
        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagihanFinpayActivity.this, TambahSaldoActivity.class);
                startActivity(intent);
            }
        });

        // btn_ok points at the btn_kirim view here, unlike the error dialog where it is btn_ok; it
        // only cancels the dialog.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


}
