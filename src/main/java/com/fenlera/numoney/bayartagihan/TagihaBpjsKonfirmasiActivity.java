/*
 * State flows through fields: onCreate copies the intent extras and the stored user and profile
 * into fields, and the request bodies later read those same fields. Every request is a form POST
 * signed with the stored user's idTmoney, idFusion and token, wrapped in a progress dialog that
 * each listener dismisses. A GL-007 reply from the PIN reset or the profile refresh wipes the
 * stored user and profile and opens the login screen. A payment failure that is not GL-010 chains
 * into a profile refresh when its dialog's OK is tapped. A TimerService is restarted on every
 * resume and every user interaction.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.fenlera.numoney.adapter.AdapterListInfoBpjs;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.loginActivity;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.statusTransaksiActivity;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.PinEntryView;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation step for a BPJS bill, started by TagihanBpjsActivity after a successful inquiry.
 * It shows the bill passed in the extras (with the per-participant rows of "info4" through
 * AdapterListInfoBpjs), takes the PIN, and submits the payment or a PIN reset. A paid bill opens
 * the transaction status screen.
 */
public class TagihaBpjsKonfirmasiActivity extends AppCompatActivity {

    /**
     * All of these are disabled in onCreate and only display the bill.
     */
    EditText
            input_transaksi,
            input_nomor,
            input_idtransaksi,
            input_nama_pemilik,
            input_nomor_va,
            input_reff,
            input_bulan,
            input_nominal_tagihan,
            input_admin,
            input_total;

    PinEntryView input_pin;
    TextView tv_saldo, tv_notifikasi, tv_header;
    Button btn_bayar, btn_ok, btn_lupa_pin;

    ListView lvInfo;

    /**
     * Replaced in onCreate by the "info4" extra, or by an empty list when that extra is absent.
     */
    ArrayList<HashMap<String, String>> info4 = new ArrayList<>();

    /**
     * Created lazily by LupaPin or AmbilDataProfil and stopped in onDestroy; the payment request
     * is not added to it.
     */
    RequestQueue requestQueue;

    /**
     * Filled once from the extras in onCreate; an absent extra leaves the field null. newSaldo is
     * only set from a successful payment reply.
     */
    String code, billAmount, feeAmount, totalAmount, refNo, transcatinId, newSaldo, billNumber, productName, customerName, nomorVA, reff, bulan;

    /**
     * The default objects are replaced in onCreate by the stored user and profile; the datasources
     * are reused later for logout and for the profile refresh.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);

    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_bpjs_konfirmasi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        setTitle("KONFIRMASI");
        // Logs a ScreenView analytics event naming this screen.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle iScreen = new Bundle();
        iScreen.putString("ScreenName", "KonfirmasiTagihanBPJSActivity");
        analytic.logEvent("ScreenView", iScreen);
        mTitle.setText("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Must be read before any request is sent, because every getParams reads the id and token
        // from modelUser.
        modelUser = userDb.getUser();

        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // The opening balance comes from the stored profile, not from the server; only
        // AmbilDataProfil updates it later.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        transcatinId = intent.getStringExtra("transcatinId");
        billAmount = intent.getStringExtra("billAmount");
        feeAmount = intent.getStringExtra("feeAmount");
        totalAmount = intent.getStringExtra("totalAmount");
        refNo = intent.getStringExtra("refNo");
        billNumber = intent.getStringExtra("billNumber");
        productName = intent.getStringExtra("productName");
        customerName = intent.getStringExtra("customerName");
        nomorVA = intent.getStringExtra("nomorVA");
        // The info2 and info3 extras feed the reff and bulan fields.
        reff = intent.getStringExtra("info2");
        bulan = intent.getStringExtra("info3");

        // info4 holds one map per participant with the keys detail1 to detail5.
        info4 = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("info4");
        // Guarantees the adapter gets a list even when the caller sent no participant rows.
        if (info4 == null) {
            info4 = new ArrayList<>();
        }

        input_transaksi = findViewById(R.id.input_transaksi);
        input_idtransaksi = findViewById(R.id.input_idtransaksi);
        input_nomor = findViewById(R.id.input_nomor);
        input_nama_pemilik = findViewById(R.id.input_nama_pemilik);
        input_nomor_va = findViewById(R.id.input_nomor_va);
        input_reff = findViewById(R.id.input_nomor_reff);
        input_bulan = findViewById(R.id.input_bulan);

        input_nominal_tagihan = findViewById(R.id.input_nominal_tagihan);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);

        input_pin = findViewById(R.id.input_pin);

        btn_bayar = findViewById(R.id.btn_bayar_bpjs);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        lvInfo = findViewById(R.id.list_info);

        input_transaksi.setText(productName);
        input_nomor.setText(billNumber);
        input_idtransaksi.setText(transcatinId);
        input_nama_pemilik.setText(customerName);
        input_nomor_va.setText(nomorVA);
        input_reff.setText(reff);
        input_bulan.setText(bulan);

        // Formatting is for display only; the raw billAmount string is what the payment request
        // sends.
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        // Every detail field is read-only; the PIN is the only input on this screen.
        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_nomor_va.setEnabled(false);
        input_reff.setEnabled(false);
        input_bulan.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);

        // The adapter is built once, so the list shows the participant rows as they were at
        // onCreate.
        AdapterListInfoBpjs adapterListInfo = new AdapterListInfoBpjs(this, info4);
        lvInfo.setAdapter(adapterListInfo);

        input_pin.addTextChangedListener(pinWatcher);

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN is sent as typed, with no length check on this screen.
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle aksi = new Bundle();
                aksi.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", aksi);
                LupaPin();
            }
        });

    }

    /**
     * Asks the server to reset the PIN for the stored user. RP-005 and other codes show the
     * server's description; GL-007 logs the user out.
     */
    private void LupaPin() {
        // Shown before the request; every branch of both listeners dismisses it.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        // Form POST to baseURL plus resetPin, carrying only the user credentials and app
        // identifiers from getParams.
        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURL + TmoneyApp.resetPin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // String.matches needs the whole code to equal the pattern, so a code
                            // such as "RP-0050" falls through to the last branch.
                            if (obj.getString("resultCode").matches("RP-005")) {
                                TmoneyDialog.showDialog1(TagihaBpjsKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog alertDialog) {
                                        alertDialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog alertDialog) {

                                    }
                                });
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                // Logout: the stored user and profile are deleted before the login
                                // screen opens, so nothing stale remains for the next session.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TagihaBpjsKonfirmasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                // Behaves exactly like the RP-005 branch: the server's resultDesc
                                // in an Info dialog that OK closes.
                                TmoneyDialog.showDialog1(TagihaBpjsKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog alertDialog) {
                                        alertDialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog alertDialog) {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A non-JSON reply, or one without resultCode or resultDesc, is
                            // reported through ErrorHandle as a ParseError, the same path as a
                            // network failure.
                            e.printStackTrace();
                            ErrorHandle.onFailure(TagihaBpjsKonfirmasiActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihaBpjsKonfirmasiActivity.this, error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // maxNumRetries of -1 makes Volley's first retry check fail, so a timeout or error goes
        // straight to the error listener; the initial timeout is zero.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        // System properties are process-wide, so this setting outlives this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Sends the BPJS payment with the given PIN and the values received in the intent. Code 0
     * opens the status screen; GL-010 shows the message and clears the PIN; any other code shows
     * the message and, on OK, refreshes the profile.
     */
    private void BayarTagihanPayment(final String pin) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        // Sent to baseURLProd plus bayarTagihan.
        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Only a resultCode of exactly "0" counts as paid.
                            if (obj.getString("resultCode").matches("0")) {
                                // The new balance goes only to the status screen as lastSaldo; the
                                // stored profile is not updated here.
                                newSaldo = obj.getString("lastBalance");
                                Intent intent = new Intent(TagihaBpjsKonfirmasiActivity.this, statusTransaksiActivity.class);
                                intent.putExtra("lastSaldo", newSaldo);
                                intent.putExtra("data", "Pembayaran tagihan BPJS dengan akun " + TmoneyApp.cobrandingName + " Anda berhasil!");
                                // This activity is not finished here, so whether it stays in the
                                // back stack depends on the task's state.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            else if (obj.getString("resultCode").matches("GL-010")) {
                                TmoneyDialog.showDialog1(TagihaBpjsKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog alertDialog) {
                                        alertDialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog alertDialog) {

                                    }
                                });
                                // The Info dialog does not block, so the PIN is cleared at once
                                // and the user must type it again before retrying.
                                input_pin.setText("");
                            }
                            else {
                                // Built from dialog_eror on each failure; its header, message and
                                // OK button views overwrite the tv_header, tv_notifikasi and
                                // btn_ok fields every time.
                                final Dialog dialog = new Dialog(TagihaBpjsKonfirmasiActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                // Because it is cancelable, closing it with back or an outside tap
                                // skips the profile refresh that only OK triggers.
                                dialog.setCancelable(true);

                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok = dialog.findViewById(R.id.btn_ok);

                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.getString("resultDesc"));

                                dialog.show();

                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The profile is fetched again so the balance shown follows
                                        // the server.
                                        AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing lastBalance on a "0" reply also lands here, so a paid bill
                            // can still be reported as a parse error.
                            ErrorHandle.onFailure(TagihaBpjsKonfirmasiActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihaBpjsKonfirmasiActivity.this, error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Evaluated when Volley builds the body. amount carries billAmount, not
                // totalAmount, and transactionType is fixed at "2". The code, billNumber,
                // transcatinId and refNo fields come from the inquiry extras.
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "2");
                params.put("productCode", code);
                params.put("billNumber", billNumber);
                params.put("amount", billAmount);
                params.put("transactionID", transcatinId);
                params.put("refNo", refNo);
                params.put("pin", pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // No retry: one tap sends the payment once.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        System.setProperty("http.keepAlive", "false");
        // Goes through the app-wide queue, not requestQueue, so stopping requestQueue in onDestroy
        // does not affect it.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Fetches the profile again, stores it and shows the stored balance. GL-007 logs the user out.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token) {
        // Shown again for the refresh; it is dismissed after the reply is handled or on error.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURL + TmoneyApp.profil,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if (obj.getString("resultCode").matches("0")) {
                                // The id is forced to 0 before the profile is stored.
                                modelProfil.setId(0);
                                modelProfil.setUsername(obj.getString("userName"));
                                modelProfil.setIdTmoney(obj.getString("idTmoney"));
                                modelProfil.setNama(obj.getString("fullName"));
                                modelProfil.setUserTypeId(obj.getString("userTypeId"));
                                modelProfil.setUserType(obj.getString("userType"));
                                modelProfil.setAccountStatus(obj.getString("accountStatus"));
                                modelProfil.setPhone(obj.getString("phoneNo"));
                                modelProfil.setMinBalance(obj.getString("minBalance"));
                                modelProfil.setMaxBalance(obj.getString("maxBalance"));
                                modelProfil.setBalance(obj.getString("balance"));
                                modelProfil.setCityId(obj.getString("cityId"));
                                modelProfil.setCity(obj.getString("cityName"));
                                modelProfil.setProvinceId(obj.getString("provinceId"));
                                modelProfil.setProvince(obj.getString("province"));
                                modelProfil.setAddress(obj.getString("address"));

                                // Delete-then-insert keeps a single profile row; reading it back
                                // makes modelProfil and the balance shown match what was stored.
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);
                                modelProfil = profilDb.getProfil();
                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                // Same logout as in LupaPin: wipe the stored user and profile,
                                // then open login.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TagihaBpjsKonfirmasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; unlike the other requests, no error
                            // is shown, and fields set before the failing key remain in
                            // modelProfil without being stored.
                            e.printStackTrace();
                        }
                        // Closed whatever the reply held, so a malformed reply does not leave the
                        // progress dialog on screen.
                        TmoneyProgressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihaBpjsKonfirmasiActivity.this, error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Uses the default Volley retry policy, unlike the other two requests.
        requestQueue.add(objectRequest);
    }

    // Hides the keyboard once all six PIN digits are entered.
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reacts only at exactly six characters; deleting back to five or fewer leaves the
            // keyboard as it is.
            if (charSequence.length() == 6) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                // hideSoftInputFromWindow needs a window token, so nothing happens when no view
                // has focus.
                if (focus != null) {
                    inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops only this activity's own queue; requests already on the app-wide queue are not
        // affected.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is stopped and then started again with the interval extra, so each resume
        // begins it anew with key.interval set to 300000.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 300000);
        intent.putExtras(extras);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // onUserInteraction fires on every touch, key or trackball event sent to this activity, so
        // each one restarts the service the same way as onResume.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 300000);
        intent.putExtras(extras);
        startService(intent);
    }
}
